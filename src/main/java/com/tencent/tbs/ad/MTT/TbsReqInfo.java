/*
 * Bundles page and session descriptions and turns them into serialized bytes for UgReqItem.data.
 */
package com.tencent.tbs.ad.MTT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The page and session an ad request describes.
 */
public class TbsReqInfo implements Serializable {

    public TbsPageInfo pageInfo;
    public TbsSessionInfo sessionInfo;

    /**
     * This object written with an ObjectOutputStream. Null if it cannot be written.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            // Closing flushes what ObjectOutputStream still buffers; reading bytes before it could
            // give an incomplete stream.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
