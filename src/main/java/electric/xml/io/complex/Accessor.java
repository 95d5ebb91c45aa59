package electric.xml.io.complex;

import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
* Accessor provides a mechanism for getting and setting the values of an object's
* fields. Subclasses provide specific accessor mechanisms like reflection, methods,
* etc.
*/

public abstract class Accessor implements ISchemaConstants
	{
	/**
	* set the field value using the specified object and field value
	*/

	public abstract void set( Object object, Object fieldValue ) throws Exception;
	
	
	/**
	* get the field value using the specified object
	*/
	
	public abstract Object get( Object object ) throws Exception;

	
	/**
	* annotate the schema by setting the appropriate attributes
	*/
	
	public abstract void annotateSchema( Element schema );
	
	
	/**
	* write the accessor's part of the associated java class
	*/
	
	public abstract void writeJava( String type, PrintWriter writer );
	

	/**
	* create a new accessor based on the specified Java field name and schema. This method might 
	* be slow because it tries to determine whether the field is public or not.
	*/
	
	public static Accessor newAccessor( String javaName, Element schema, ComplexType complexType ) throws SchemaException
		{
		// An explicit field attribute wins over every other mapping; property, then the get/set
		// pair, are tried only when it is absent.
		String field = schema.getAttributeValue( "http://www.themindelectric.com/schema/", "field" );

		if (field != null)
			{
			return new FieldAccessor (field);
			}

		String property = schema.getAttributeValue( "http://www.themindelectric.com/schema/", "property" );

		if (property != null)
			{
			return new PropertyAccessor (property);
			}
		
		String methodAccess = schema.getAttributeValue( "http://www.themindelectric.com/schema/", "get" );
		String methodMutate = schema.getAttributeValue( "http://www.themindelectric.com/schema/", "set" );

		if (methodAccess != null || methodMutate != null)
			{
			// Only one of get or set is a schema error, since a MethodAccessor needs both names.
			if (methodAccess == null || methodMutate == null)
				{
				throw new SchemaException( "set and get attributes must appear together" );
				}

			return new MethodAccessor( methodAccess, methodMutate );
			}

		// With no Java class known, field access is assumed.
		boolean useFieldAccess = true;

		Class javaClass = complexType.getJavaClass();
		
		if (javaClass != null)
			{
			try
				{
				Field javaField = Reflect.getDeclaredField( javaClass, javaName );
				// A non-public field is still used directly when accessibility can be overridden;
				// otherwise access falls back to bean property methods.
				useFieldAccess = Reflect.canSetAccessible() || Modifier.isPublic( javaField.getModifiers() );
				}
			catch ( NoSuchFieldException nsfe )
				{
				// No declared field of that name means the value can only be reached through
				// property methods.
				useFieldAccess = false;	
				}
			}
			
		if (useFieldAccess)
			{
			return new FieldAccessor( javaName );
			}
		else
			{
			return new PropertyAccessor( javaName );
			}
		}
	}
