/*
 * Abstract callback whose execute maps one T_PARAM argument to a T_RET result.
 */
package com.taltadex.picturecollect.tools;

public abstract class GeFunctionReturnParam1<T_RET, T_PARAM>
{
    public abstract T_RET execute(T_PARAM param1);
}
