/*
 * Singleton that loads a post by id through the shared platform session and returns only its name.
 * UserControl uses it for position labels.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.Post;
import com.fr.fs.dao.FSDAOManager;

public class PostControl {

    private static final PostControl INSTANCE = new PostControl();

    public static PostControl getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the post is unknown.
     */
    public String getPostName(long postId) throws Exception {
        Post post = (Post) FSDAOManager.createSession().load(Post.class, postId);
        return post == null ? null : post.getName();
    }
}
