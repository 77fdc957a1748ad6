/*
 * Abstract callback whose execute receives two separately typed arguments and returns nothing.
 */
package com.taltadex.picturecollect.tools;

public abstract class GeFunctionParam2<T_PARAM1, T_PARAM2>
{
    public abstract void execute(T_PARAM1 param1, T_PARAM2 param2);
}
