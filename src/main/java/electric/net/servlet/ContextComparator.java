package electric.net.servlet;

import electric.util.IComparator;

/**
* Compares two contexts for sorting
*/
final class ContextComparator implements IComparator
{
	//-- compares two contexts by path in descending order
	public int compare( Object first, Object second )
	{
		// Sorts by path in descending order, so "/app/x" comes before "/app".
		return ((Context)second).getPath().compareTo(((Context)first).getPath() );
	}
}
