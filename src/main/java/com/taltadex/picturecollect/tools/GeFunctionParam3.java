package com.taltadex.picturecollect.tools;

/**
 * Callback taking three typed arguments; it returns nothing, so results need another channel.
 */
public abstract class GeFunctionParam3<
        T_PARAM1, // Type of parameter #1
        T_PARAM2, // Type of parameter #2
        T_PARAM3  // Type of parameter #3
        >
{
    public abstract void execute(T_PARAM1 param1, T_PARAM2 param2, T_PARAM3 param3);
}
