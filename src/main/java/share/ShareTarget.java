/*
 * Constants with no fields or behaviour of their own.
 */
package share;

/**
 * Where a share goes: the system chooser (ANDROID), an app, a text message, the clipboard, or a
 * report e-mail.
 */
public enum ShareTarget {
    ANDROID,
    WHATSAPP,
    FACEBOOK,
    TWITTER,
    MESSAGE,
    COPY,
    REPORT
}
