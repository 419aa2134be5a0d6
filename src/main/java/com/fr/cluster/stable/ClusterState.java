/*
 * Three fixed node roles that other code compares against.
 */
package com.fr.cluster.stable;

/**
 * The role of this node in a cluster; a node outside any cluster is STANDALONE.
 */
public enum ClusterState {
    LEADER, MEMBER, STANDALONE
}
