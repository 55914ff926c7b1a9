package popup;

/**
 * The type of MainActivity's popupHelper field, which nothing sets or reads; MainActivity shows its
 * popups through DialogUtils.
 */
public final class PopupHelper {
}
