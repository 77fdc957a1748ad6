/*
 * Abstract callback whose execute turns two separately typed arguments into one T_RET result.
 */
package com.taltadex.picturecollect.tools;

public abstract class GeFunctionReturnParam2<T_RET, T_PARAM1, T_PARAM2>
{
    public abstract T_RET execute(T_PARAM1 param1, T_PARAM2 param2);
}
