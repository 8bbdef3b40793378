package vn.ixsalin.crosslocator.constructors;

/**
 * Phân loại nền tảng người chơi.
 */
public enum PlatformKind {

    /** Client Java — dùng dialog. */
    JAVA_DIALOG,

    /** Client Bedrock — dùng form. */
    BEDROCK_FORM,

    /** Rơi về GUI. */
    FALLBACK_GUI
}
