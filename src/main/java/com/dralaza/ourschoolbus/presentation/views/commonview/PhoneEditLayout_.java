package com.dralaza.ourschoolbus.presentation.views.commonview;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates phone_edit_layout, binds the fields and the text listener, and then runs
 * init().
 */
public final class PhoneEditLayout_
        extends PhoneEditLayout
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PhoneEditLayout_(Context context) {
        super(context);
        init_();
    }

    public PhoneEditLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PhoneEditLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Instances made in code never get onFinishInflate from an inflater, so build calls it to
     * inflate and bind the views.
     */
    public static PhoneEditLayout build(Context context) {
        PhoneEditLayout_ instance = new PhoneEditLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated twice when onFinishInflate is reached both
        // from build and from the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.phone_edit_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier so the registration lands there. Then the previous
     * notifier is restored, so other views' registrations are unaffected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PhoneEditLayout build(Context context, AttributeSet attrs) {
        PhoneEditLayout_ instance = new PhoneEditLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PhoneEditLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        PhoneEditLayout_ instance = new PhoneEditLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        phoneEditImageView = ((ImageView) hasViews.findViewById(R.id.phone_edit_icon));
        phoneCodeSpinner = ((Spinner) hasViews.findViewById(R.id.phone_edit_code_spinner));
        phoneNumberInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.phone_edit_number_layout));
        phoneNumberEditText = ((AppCompatEditText) hasViews.findViewById(R.id.phone_number_edit_text));
        {
            View view = hasViews.findViewById(R.id.phone_number_edit_text);
            if (view != null) {
                {
                    ((TextView) view).addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        // Only onTextChanged is forwarded; the other two callbacks do nothing.
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            PhoneEditLayout_.this.OnTextChangedPhone(s);
                        }

                    }
                    );
                }
            }
        }
        // Called last, after every field is bound, because initialize uses phoneCodeSpinner.
        init();
    }

}
