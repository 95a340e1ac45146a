package com.zendevik.tattoodesign.parse;

/**
 * Data of a received push. ParseApplication only declares a field of this type.
 */
public class PushData {
}
