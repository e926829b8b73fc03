package fendelor.apps.common;

/** Lets an enclosing screen take over an action of a dialog; true when it did. */
public interface ActionInterceptor {
	boolean intercept(int action);
}
