/*
 * One node of a tester entity tree. It holds one entity and its child nodes, and Jackson writes
 * the entity before the children.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({ "entity", "children" })
public class EntityTreeNode {

    public Entity entity;

    public List<EntityTreeNode> children = new ArrayList<>();

    public EntityTreeNode() {
    }

    public EntityTreeNode(Entity entity) {
        this.entity = entity;
    }

    public EntityTreeNode setEntity(Entity entity) {
        this.entity = entity;
        return this;
    }

    // Keeps the given list itself, so later changes to that list show in the node.
    public EntityTreeNode setChildren(List<EntityTreeNode> children) {
        this.children = children;
        return this;
    }

    // Copies the given nodes onto the end of the current list instead.
    public EntityTreeNode addChildren(List<EntityTreeNode> children) {
        this.children.addAll(children);
        return this;
    }
}
