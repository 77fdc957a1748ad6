/*
 * Abstract callback whose execute takes no arguments and returns a value of type T.
 */
package com.taltadex.picturecollect.tools;

public abstract class GeFunctionReturn<T>
{
    public abstract T execute();
}
