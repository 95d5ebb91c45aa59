/*
 * Pairs an argument name with its XML Type in public, mutable fields. toString prints both, and
 * getJavaClass asks the type for its Java class.
 */
package electric.net.soap;

import electric.xml.io.Type;

public final class Argument
{
    public String name;
    public Type type;
    
    public Argument( String name, Type type )
    {
        this.name = name;
        this.type = type;
    }
    
    public String toString()
    {
        return new StringBuffer().append( "Argument( " )
                                    .append( name )
                                    .append( ", " )
                                    .append( type )
                                    .append( " )" ).toString();
    }
    
    /**
     * returns getJavaClass from the Type
     */
    public Class getJavaClass()
    {
        return type.getJavaClass();
    }
}
