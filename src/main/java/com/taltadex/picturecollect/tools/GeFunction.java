/*
 * Abstract callback whose subclasses supply a single action that takes no arguments and returns
 * nothing.
 */
package com.taltadex.picturecollect.tools;

public abstract class GeFunction
{
    public abstract void execute();
}
