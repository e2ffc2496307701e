package com.dralaza.ourschoolbus.data.repository.specification;

/**
 * Interface for specification.
 */
public interface ISpecification {

}
