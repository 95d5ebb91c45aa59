/*
 * Models one binding template: its keys, descriptions, optional access point, optional hosting
 * redirector and a list of model instances, with getters and setters over them. write emits
 * everything as one bindingTemplate element in a fixed order: key attributes, descriptions, access
 * point, redirector, then the instance list. read pulls the same pieces back from an IReader.
 * toString builds that XML through a LiteralWriter, so its text shows the serialized form rather
 * than a field dump.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class Binding implements ISerializable
	{
	/**
	 * Starts empty rather than null, so a new binding already has a value for the bindingKey
	 * attribute that write emits.
	 */
	private String bindingKey = "";
	private String serviceKey;
	private Descriptions descriptions = new Descriptions();
	private AccessPoint accessPoint;
	private String hostingRedirector;
	/**
	 * Starts as a zero-length array, so getTModelInstances and write see no null on a fresh
	 * binding.
	 */
	private TModelInstance tModelInstances[] = new TModelInstance[0];

	public String toString()
		{
		try
			{
			IWriter w = new LiteralWriter( new Element( "Binding" ) );
			write( w );
			return w.getElement().toString();
			}
		catch( IOException e )
			{
			// toString cannot throw a checked exception, so an IOException from write comes back
			// as its text instead.
			return e.toString();
			}
		}

	public void setBindingKey( String key )
		{
		bindingKey = key;
		}

	public String getBindingKey()
		{
		return bindingKey;
		}

	public void setServiceKey( String key )
		{
		serviceKey = key;
		}

	public String getServiceKey()
		{
		return serviceKey;
		}

	public void addDescription( Description description )
		{
		descriptions.addDescription( description );
		}

	public void removeDescription( String language )
		{
		descriptions.removeDescription( language );
		}

	public Descriptions getDescriptions()
		{
		return descriptions;
		}

	public void setDescriptions( Descriptions descriptions )
		{
		this.descriptions = descriptions;
		}

	public void setAccessPoint( AccessPoint ap )
		{
		accessPoint = ap;
		}

	public AccessPoint getAccessPoint()
		{
		return accessPoint;
		}

	public void setHostingRedirector( String bindingKey )
		{
		hostingRedirector = bindingKey;
		}

	public String getHostingRedirector()
		{
		return hostingRedirector;
		}

	public void addTModelInstance( TModelInstance instance )
		{
		tModelInstances = (TModelInstance[])ArrayUtil.addElement( tModelInstances, instance );
		}

	public void removeTModelInstance( TModelInstance instance )
		{
		tModelInstances = (TModelInstance[])ArrayUtil.removeElement( tModelInstances, instance );
		}

	public TModelInstance[] getTModelInstances()
		{
		// Returns the held array itself, not a copy.
		return tModelInstances;
		}

	@Override
	public void write( IWriter w ) throws IOException
		{
		IWriter template = w.writeElement( "bindingTemplate" );
		template.writeAttribute( "bindingKey", bindingKey );
		template.writeAttribute( "serviceKey", serviceKey );
		descriptions.write( template );
		// Access point and hosting redirector are optional and are left out of the XML when null.
		if( accessPoint != null )
			accessPoint.write( template );
		if( hostingRedirector != null )
			template.writeElement( "hostingRedirector" ).writeAttribute( "bindingKey", hostingRedirector );
		// The tModelInstanceDetails element is required, so it is written even with no instances.
		UDDIUtil.writeList( template, "tModelInstanceDetails", tModelInstances );
		}

	@Override
	public void read( IReader r ) throws IOException
		{
		bindingKey = r.readAttributeValue( "bindingKey" );
		serviceKey = r.readAttributeValue( "serviceKey" );

		Elements e = r.readElements( "description" );
		// With no description elements, the existing descriptions are kept, which is the empty set
		// for a new binding.
		if( e.hasMoreElements() )
			descriptions = new Descriptions( e );

		IReader child = r.getReader( "accessPoint" );
		// Access point and redirector are only assigned when their element exists, so a reused
		// Binding keeps its earlier values when they are absent.
		if( child != null )
			{
			accessPoint = new AccessPoint();
			accessPoint.read( child );
			}

		child = r.getReader( "hostingRedirector" );
		if( child != null )
			hostingRedirector = child.readAttributeValue( "bindingKey" );

		// Unlike descriptions, the instance array is always replaced by whatever UDDIUtil builds
		// from the details element.
		tModelInstances = (TModelInstance[])UDDIUtil.readList( r.getReader( "tModelInstanceDetails" ), TModelInstance.class );
		}
	}
