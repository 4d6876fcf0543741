package com.example.template.talent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One node of the talent tree. Nodes are built by TalentTreeRegistry, which also fills in the
 * children from the other nodes' parents.
 */
public class TalentNode {
    private final String id;
    private final int page;
    private final TalentType type;
    private final String parentId;
    /**
     * Paid in the stone of the node's page: upgrade stones on page 1, golden stones on page 2.
     */
    private final int cost;
    /**
     * Filled after construction by the registry, in table order. It stays empty for leaf nodes.
     */
    private final List<String> childrenIds = new ArrayList<>();

    /**
     * Package-private, so nodes come only from TalentTreeRegistry.
     */
    TalentNode(String id, int page, TalentType type, String parentId, int cost) {
        this.id = id;
        this.page = page;
        this.type = type;
        this.parentId = parentId;
        this.cost = cost;
    }

    public String getId() { return id; }

    /** 1 = 基础天赋树 (paid in upgrade stones), 2 = 进阶天赋树 (paid in golden stones). */
    public int getPage() { return page; }

    public TalentType getType() { return type; }

    /** Null for a node that can be unlocked without any other node. */
    public String getParentId() { return parentId; }

    /** No node of the tree has a second parent, so this is always empty. */
    public Iterable<String> getAdditionalParents() { return Collections.emptyList(); }

    /**
     * A read-only view, so callers cannot add children.
     */
    public Iterable<String> getChildrenIds() { return Collections.unmodifiableList(childrenIds); }

    public int getCost() { return cost; }

    /**
     * Only the registry's static block calls this, once per child.
     */
    void addChild(String childId) { childrenIds.add(childId); }
}
