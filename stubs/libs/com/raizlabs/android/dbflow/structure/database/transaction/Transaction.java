// Stand-in for DBFlow 3's Transaction; execute() runs inline on the caller's thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * Runs an ITransaction inside one database transaction, then calls success or error.
 */
public final class Transaction {
    private final Builder builder;

    private Transaction(Builder builder) {
        this.builder = builder;
    }

    /**
     * Runs now, on the calling thread, so the writes are done when it returns. Without an error
     * callback a failure is thrown to the caller.
     */
    public void execute() {
        try {
            builder.databaseDefinition.executeTransaction(builder.transaction);
        } catch (RuntimeException e) {
            if (builder.error == null) {
                throw e;
            }
            builder.error.onError(this, e);
            return;
        }
        if (builder.success != null) {
            builder.success.onSuccess(this);
        }
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public static final class Builder {
        private final ITransaction transaction;
        private final DatabaseDefinition databaseDefinition;
        private Error error;
        private Success success;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
