package electric.util.holder;

/**
 * Marks a holder for an output parameter; the generated holders have a public field value.
 */
public interface IOut
{
}
