package base;

/**
 * A pane of the right drawer, such as a screen's history list. The screen calls its refresh()
 * after the data changed.
 */
public abstract class BaseFragment2 extends BaseFragment {
}
