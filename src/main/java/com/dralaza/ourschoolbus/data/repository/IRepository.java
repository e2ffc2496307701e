package com.dralaza.ourschoolbus.data.repository;

import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;

import java.util.List;

/**
 * Repository over the local storage.
 *
 * @param <T> domain model type
 */
interface IRepository<T> {

    /**
     * Add new {@link T} type entity to local storage
     *
     * @param item object that will be added to storage
     */
    void add(T item);

    /**
     * Add new objects to data base
     *
     * @param items objects that will be added
     */
    void addAll(List<T> items);

    /**
     * Remove an {@link T} type entity from local storage
     *
     * @param specification query argument
     */
    void remove(ISpecification specification);

    /**
     * Update an {@link T} type entity in local storage
     *
     * @param item object which will be updated
     */
    void update(T item);

    /**
     * Update set of {@link T} type objects in local storage
     *
     * @param items objects which will be updated
     */
    void updateAll(List<T> items);

    /**
     * Get match objects from storage by expected {@link ISpecification}
     *
     * @param specification query argument
     * @return {@link List} of object that match the specification
     */
    List<T> query(ISpecification specification);

    /**
     * Retrieve first item from result list by given query parameters
     *
     * @param specification query argument
     * @return {@link T} the first object that match the specification
     */
    T querySingle(ISpecification specification);
}
