/*
 * Pairs an object with a Class, which is either given by the caller or taken from the object's
 * runtime class, with a null object giving a null type.
 */
package electric.util;

/**
* Holder for an object value and its associated type.
*/


public final class Value
{
    public static final Value NULL = new Value(null, null);

    public Object object; 
    public Class  type;

    public Value()
    {}

    public Value(Object object, Class type)
    {
        this.object = object;
        this.type   = type;
    }

    public Value(Object object)
    {
        this.object = object;
        // A null object gets a null type, since it has no runtime class to read.
        this.type = (object == null) ? null : object.getClass();
    }

    public String toString()
    {
        return "Value( "+object+", "+
                         (type == null ? "null" : type.getName())+" )";
    }

    public Object getObject()
    {
        return object;
    }

    public void setObject(Object object)
    {
        this.object = object;
        this.type   = (object == null) ? null : object.getClass();
    }

    /**
     * The given type is stored as passed, even when it differs from the object's runtime class.
     */
    public void setObject(Object object, Class type)
    {
        this.object = object;
        this.type   = type;
    }

    public Class getType()
    {
        return type;
    }

    public void setType(Class type)
    {
        this.type = type;
    }
}
