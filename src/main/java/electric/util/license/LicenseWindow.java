/*
 * Shows an activation frame and reports its outcome through a SharedLock obtained on the window
 * itself. The constructor loads the header picked by mode plus a background image, places two text
 * fields over a BufferPanel that paints the images and any error message, and tries to drop the
 * frame's decorations. Mouse handlers treat fixed rectangles as the Activate and Cancel buttons:
 * Activate runs the codec and, on success, stores the ActivationInfo under CODEACCEPTED, while
 * Cancel stores CLOSED. Either way the window is disposed and the lock released.
 * License.getFromGUI reads those two properties from its own lock on the window.
 */
package electric.util.license;

import electric.util.io.Streams;
import electric.util.reflect.Reflect;
import electric.util.thread.SharedLock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * this is the window displayed by License
 */

public class LicenseWindow extends java.awt.Frame implements MouseMotionListener, MouseListener, KeyListener
{
    /**
     * Indexed by mode, so ICodec.INVALIDCODE (0) shows the activate header and ICodec.EXPIRED (1)
     * shows the expired header.
     */
    private static final String headers[] = { "/activateheader.jpg", "/expiredheader.jpg" };

    /**
     * Property keys set on the window lock. Only the presence of CLOSED matters, while
     * CODEACCEPTED carries the validated ActivationInfo.
     */
    public static final String CLOSED         = "CLOSED";
    public static final String CODEACCEPTED   = "CODEACCEPTED";
    
    private static final int    WIDTH          = 447;
    private static final int    HEIGHT         = 336;
    /**
     * Red text for validation messages is drawn in this font by BufferPanel.
     */
    public  static final Font   windowFont = new Font( "Verdana", Font.BOLD, 14 );

    private int       productId;             // id of the product being activated
    private Image     headerImage,
                      backgroundImage;				// image for main panel
    private TextField activationCode,
                      userId;
    private String    messageString;
    private SharedLock windowLock;
    private int       mode;
    
    /**
     * Uses a null layout, so both text fields are placed by absolute pixel positions.
     */
    Container containerPanel;
    
    // indicates whether the underdecorated version of java.awt.Frame is being used
    
    boolean       isUnderdecorated = false;
    
    ICodec        codec;
    
    /**
     * shows the license window
     */
     
    public static void main( String[] args ) throws Exception
    {
        new LicenseWindow( 0, null, 1 );
	}
    
    /**
     * inits license window with mode which specifies what header
     * to display
     */
    
    public LicenseWindow( int mode, ICodec codec, int productId ) throws java.io.FileNotFoundException
    {
        super( "Activate Product" );
        
        this.codec = codec;
        containerPanel = new BufferPanel( this );
        add( containerPanel, BorderLayout.CENTER );
        containerPanel.setLayout( null );
        
        this.productId     = productId;
        this.mode          = mode;
        // Must run after mode is assigned, since it indexes headers with mode. A mode outside 0..1
        // throws ArrayIndexOutOfBoundsException, which the IOException handler there does not
        // catch.
        initImage();
        
        activationCode       = new TextField( "", 50 );
        containerPanel.add( activationCode );
        activationCode.setSize( 403, 30 );
        activationCode.setLocation( 18, 109 );
        
        userId       = new TextField( "", 50 );
        containerPanel.add( userId );
        userId.setSize( 404, 30 );
        userId.setLocation( 18, 179 );
        
        Dimension dim = getToolkit().getScreenSize();
        setSize( WIDTH, HEIGHT );
        // Centres the frame: on a 1920-pixel-wide screen the left edge is (1920 - 447) / 2 = 736.
        setLocation( (dim.width - WIDTH) / 2, (dim.height - HEIGHT) / 2 );
        // try to make an underdecorated frame via reflection
        
        try
        {
            // Caches the Frame class in frameClass on first use. If the lookup or the invoke
            // throws, the empty handler below leaves isUnderdecorated false and the window keeps
            // its decorations.
            java.lang.reflect.Method method = Reflect.getMethod( frameClass == null ? (frameClass = classForName( "java.awt.Frame" )) : frameClass, "setUndecorated", 1 );
            method.invoke( this, new Boolean( true ));
            isUnderdecorated = true;
        }
        catch ( Exception e )
        { }

        containerPanel.repaint();
        repaint();
        pack();

        show();
       
        // Re-applies the size after pack: 447x336 when decorated, 444x311 when undecorated,
        // trimming the space the title bar would take.
        setSize( isUnderdecorated ? WIDTH - 3 : WIDTH, isUnderdecorated ? HEIGHT - 25 : HEIGHT );
        
        setResizable( false );
        activationCode.requestFocus();

        addMouseMotionListener( this );
        addMouseListener( this );
        
        // Taken last, once the window is built and shown. The mouse handlers use this lock to
        // report the outcome.
        windowLock   = SharedLock.obtain( this );
    }
    
    /**
     * this paints our panel
     */
    
    public void paint( Graphics graphics )
    {
        super.paint( graphics );
        containerPanel.paint( graphics );
    }
    
	/**
     * gets image resources
	 */
	
	private void initImage() throws java.io.FileNotFoundException
	{
		Toolkit tk = getToolkit();
        
		try
		{
			// Both images are read fully into memory before createImage. A missing resource
			// surfaces as FileNotFoundException, which the catch below rethrows with a generic
			// message.
			headerImage  = tk.createImage( getImageBytes( headers[ mode ] ));
            backgroundImage = tk.createImage( getImageBytes( "/mainpanel.jpg" ));
		}
		catch ( java.io.IOException e )
		{
			throw new java.io.FileNotFoundException( "unable to find graphical resources" );
		}
				
		MediaTracker tracker = new MediaTracker( this );
		
		try
		{
            tracker.addImage( headerImage, 1 );
            tracker.addImage( backgroundImage, 2 );
			// Blocks until both images are loaded, so the first paint has them. Interruption or
			// load errors are only printed.
			tracker.waitForAll();
		}
		catch ( Exception e )
		{
            e.printStackTrace();
		}
	}

    /**
     * this checks wether the user has clicked in the bounds of the activate button
     */

    private boolean isActivateButtonEnabled( int x, int y )
    {
        // Button rectangles are hard-coded pixel areas of the background image. In decorated mode
        // the activate area spans x 313..427, y 260..285. It also counts as enabled only when both
        // fields are non-empty, so the hand cursor and click do nothing until the user fills in
        // both.
        return x >= 313 && x <= 427 && y >= ( isUnderdecorated ? 238 : 260 ) && y <= ( isUnderdecorated ? 263 : 285 ) && activationCode.getText().length() > 0 && userId.getText().length() > 0;
    }

    /**
     * this checks wether the user has clicked in the bounds of the cancel button
     */
    
    private boolean isCancelButtonEnabled( int x, int y )
    {
        return x >= 318 && x <= 417 && y >= ( isUnderdecorated ? 270 : 292 ) && y <= ( isUnderdecorated ? 290 : 312 );
    }

    public void keyTyped( KeyEvent evt )
    {
        TextField tf = (TextField) evt.getSource();
        tf.setText( tf.getText() + evt.getKeyChar() );
    }
    
    public void keyPressed( KeyEvent evt )
    { }
    
    public void keyReleased( KeyEvent evt )
    { }

    public void mouseDragged( MouseEvent event )
    { }

    public void mouseMoved( MouseEvent event )
    {
        int x = event.getX();
        int y = event.getY();

        if ( isActivateButtonEnabled( x, y ) || isCancelButtonEnabled( x, y ))
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
        else
            setCursor( Cursor.getDefaultCursor() );
    }

    public void mouseClicked( MouseEvent event )
    {
        int x = event.getX();
        int y = event.getY();

        // Activate is checked first, so a click where the two rectangles overlap activates rather
        // than cancels.
        if ( isActivateButtonEnabled( x, y ))
            activate();
        else if ( isCancelButtonEnabled( x, y ))
		{
			// The property is set before closeWindow releases the lock, so the outcome is recorded
			// by the time the lock is given up.
			windowLock.setProperty( CLOSED, "" );
			closeWindow();
		}
    }

    public void mouseEntered( MouseEvent event )
    { }

    public void mouseExited( MouseEvent event )
    { }

    public void mousePressed( MouseEvent event )
    { }

    public void mouseReleased( MouseEvent event )
    { }
    
    /**
     * this method is called when activation is being attempted
     */
    
    private void activate()
    {
        ActivationInfo info = null;
		
        try
        {
            // Trims both fields before validating. On a LicensingException, info stays null, so
            // the window stays open and shows the message instead.
            info = codec.validate( activationCode.getText().trim(), userId.getText().trim(), productId );
        }
        catch ( LicensingException e )
        {
            // Only EXPIRED gets its own text; every other exception code gets the generic invalid
            // message.
            if ( e.getExceptionCode() == ICodec.EXPIRED )
                messageString = "activation expired. contact Acme Software sales";
            else
                messageString = "invalid activation information";
                
            repaint();
        }
        
        // A null return from validate without an exception also leaves the window open with no
        // message.
        if ( info != null )
        {
			windowLock.setProperty( CODEACCEPTED, info );
			closeWindow();
        }
    }

    /**
     * close the license window
     */

    private void closeWindow()
    {
        dispose();
        windowLock.release();
	}

    /**
     * returns the bytes for a resource
     */

    private byte[] getImageBytes( String path ) throws java.io.IOException
    {
        InputStream is = getClass().getResourceAsStream( path );

        if ( is == null )
        throw new FileNotFoundException( path );

        return Streams.readFully( is );
    }
    
    
    static Class frameClass;
    
    /**
     * returns class object for specified class
     */
    
    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );	
        }
        catch ( ClassNotFoundException e )
        {
            // Turns the checked ClassNotFoundException into an Error, so the reflection call in
            // the constructor needs no extra handler.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
    /**
     * a container panel that draws the window images and message
     */
    
    static class BufferPanel extends Container
    {
        private final LicenseWindow owner;
        
        BufferPanel( LicenseWindow owner )
        {
            this.owner = owner;
        }
        
        public void paint( Graphics graphics )
        {
            super.paint( graphics );
            // The header is drawn at y 0 without a title bar and at y 22 with one, matching the
            // 22-pixel shift in the button hit boxes.
            graphics.drawImage( owner.headerImage, 0, owner.isUnderdecorated ? 0 : 22, this );
            graphics.drawImage( owner.backgroundImage, 0, owner.isUnderdecorated ? 77 : 98, this );
            
            if ( owner.messageString != null )
            {
                graphics.setColor( new Color( 255, 0, 0 ));
                graphics.setFont( windowFont );
                // Drawn at a fixed position over the header area; the message is set by activate
                // and shown after its repaint.
                graphics.drawString( owner.messageString, 19, 80 );
            }
        }
    }
}
