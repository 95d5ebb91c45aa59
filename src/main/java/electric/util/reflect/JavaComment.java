/*
 * Holds one parsed Javadoc comment, split into its leading text and its tags.
 */
package electric.util.reflect;

import java.util.Hashtable;

/**
 * A Javadoc comment: the original text, the text before the first tag, and the text of each tag
 * keyed by its name (e.g. "param name", "return"). tags stays null when there are none.
 */
public class JavaComment
{
	public String original;
	public String text;
	public Hashtable tags;
}
