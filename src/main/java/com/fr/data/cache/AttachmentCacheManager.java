/*
 * Looks up a cached upload by id and loads the whole file into memory; an unknown id gives null.
 */
package com.fr.data.cache;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.stable.StableUtils;

import java.io.File;
import java.nio.file.Files;

/**
 * The attachment cache: uploads wait in &lt;env&gt;/temp/attach/&lt;id&gt; until they are used.
 */
public class AttachmentCacheManager {
    public static Attachment getAttachment(String id) throws Exception {
        // Requires a current environment; with none set this line throws a NullPointerException.
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "temp", "attach", id));
        return file.isFile() ? new Attachment(Files.readAllBytes(file.toPath())) : null;
    }
}
