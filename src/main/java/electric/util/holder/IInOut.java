package electric.util.holder;

/**
 * Marks a holder for an input-output parameter; the generated holders have a public field value.
 */
public interface IInOut
{
}
