package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * An API Tester Format 6 document: the trees of entities (projects, services, requests) and the
 * environments that hold the variables the requests refer to.
 */
@JsonPropertyOrder({ "entities", "environments" })
public class ApiTesterFormat {

    // Root nodes of the entity trees. Both lists start empty, not null, so callers can add to them
    // without a check.
    public List<EntityTreeNode> entities = new ArrayList<>();

    public List<Environment> environments = new ArrayList<>();
}
