package com.taltadex.picturecollect.tools;

/**
 * Callback taking four typed arguments; argument order must match the type parameter order.
 */
public abstract class GeFunctionParam4<
        T_PARAM1, // Type of parameter #1
        T_PARAM2, // Type of parameter #2
        T_PARAM3, // Type of parameter #3
        T_PARAM4  // Type of parameter #4
        >
{
    public abstract void execute(T_PARAM1 param1, T_PARAM2 param2, T_PARAM3 param3, T_PARAM4 param4);
}
