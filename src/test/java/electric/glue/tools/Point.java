/*
 * The bean Calc.move takes and returns; both public fields travel through the call.
 */
package electric.glue.tools;

/**
 * The bean the server tests pass.
 */
public class Point
{
    public int x;
    public String name;
}
