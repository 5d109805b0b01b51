package com.peltabex.android.marketing.internal.content;

/**
 * A content model that carries its content's id.
 */
public interface HasContentId {

    String getContentID();
}
