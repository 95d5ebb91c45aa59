/*
 * Wraps another IReference and, when any of the three invoke forms fails with a RemoteException,
 * replaces the wrapped reference by binding again through the registry and retries. Each invoke
 * loop calls rebind with its attempt count, so a call makes at most two attempts. The wrapped
 * reference is state shared by all calls on this object: a successful rebind changes it for every
 * later call, and a failed one restores it. getWSDL is delegated without any retry.
 */
package electric.reference.rebinding;

import electric.reference.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * a RebindingReference rebinds through its registry whenever an invocation fails with a RemoteException.
 */
public class RebindingReference implements IReference
{
    /**
     * Registry, path, interfaces and the constructor's context are kept only so that bind can
     * repeat the original lookup.
     */
    private IRegistry registry;
    private String    path;
    private Class[]   interfaces;
    private Context   context;
    /**
     * Replaced on every rebind; never null after a failed rebind, because rebind restores the
     * previous value.
     */
    private IReference reference;
    
    public RebindingReference( IRegistry registry, String path, Class[] interfaces, Context context, IReference reference )
    {
        this.registry   = registry;
        this.path       = path;
        this.interfaces = interfaces;
        this.context    = context;
        this.reference  = reference;
    }
    
    public WSDL getWSDL()
    {
        return reference.getWSDL();
    }
    
    /**
     * tries counts failed attempts. On the first RemoteException (tries 0) rebind swaps in a new
     * reference and the loop runs again. On a second one (tries 1) rebind rethrows it. Other
     * exceptions skip rebind and reach the caller on the first attempt.
     */
    public Value invoke( Method method, Object[] args, Context context ) throws Throwable
    {
        for ( int tries = 0; ; tries++ )
        {
            try
            {
                return reference.invoke( method, args, context );
            }
            catch (RemoteException e)
            {
                rebind( e, tries );
            }
        }
    }

    /**
     * Same retry pattern as the Method form, passing name, args and classes through unchanged.
     */
    public Value invoke( String name, Object[] args, Class[] classes, Context context ) throws Throwable
    {
        for ( int tries = 0; ; tries++ )
        {
            try
            {
                return reference.invoke( name, args, classes, context );
            }
            catch (RemoteException e)
            {
                rebind( e, tries );
            }
        }
    }

    /**
     * Same retry pattern for string arguments.
     */
    public Value invoke( String name, String[] args, Context context ) throws Throwable
    {
        for ( int tries = 0; ; tries++ )
        {
            try
            {
                return reference.invoke( name, args, context );
            }
            catch (RemoteException e)
            {
                rebind( e, tries );
            }
        }
    }

    /**
     * Uses the context given at construction, not the per-call context, so every rebind repeats
     * the same lookup. The result may be null, which rebind checks.
     */
    public void bind() throws RegistryException
    {
        reference = registry.bind( path, interfaces, context );
    }

    /**
     * rebinds once a call: when the call on the new reference fails too, its failure is thrown.
     */
    private void rebind( RemoteException e, int tries ) throws RemoteException, RegistryException
    {
        if ( tries > 0 )
            throw e;

        // Saved before bind overwrites the field, so a null result can be undone.
        IReference previous = reference;
        bind();
        if ( reference == null )
        {
            // the old reference stays, so a later call rebinds again
            reference = previous;
            throw new RegistryException( e );
        }
    }    
}
