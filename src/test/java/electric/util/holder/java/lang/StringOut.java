/*
 * Holds an output String in the public value field, behind the IOut interface.
 */
package electric.util.holder.java.lang;

import electric.util.holder.IOut;

/**
 * The String holder, as the holder tool writes it.
 */
public class StringOut implements IOut
{
    public String value;
}
