package app.calc.core;

/** Marks a fragment that its host screen talks to through fields and callbacks of its own. */
public interface FragmentCallback {
}
