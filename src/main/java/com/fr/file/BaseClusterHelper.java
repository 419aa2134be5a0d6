/*
 * Answers cluster questions with fixed values: the state is always STANDALONE and there is no
 * main-node address.
 */
package com.fr.file;

import com.fr.cluster.stable.ClusterState;

/**
 * This node's place in a cluster. No cluster is configured here: the node is standalone.
 */
public class BaseClusterHelper {

    public static ClusterState getClusterState() {
        return ClusterState.STANDALONE;
    }

    /**
     * The address of the cluster's main node; null on a standalone node.
     */
    public static String getMainServiceIP() {
        return null;
    }
}
