/*
 * Abstract callback whose execute receives one argument of type T and returns nothing.
 */
package com.taltadex.picturecollect.tools;

public abstract class GeFunctionParam1<T>
{
    public abstract void execute(T param1);
}
