/*
 * Derives a UUID-shaped key from a WSDL's operation signatures. It builds one signature string for
 * each operation of the first SOAP binding and sorts them, so the order of operations does not
 * change the key. It joins the sorted strings, hashes each quarter separately, and formats the
 * four hashes as 8-4-4-4-12 hex groups.
 */
package electric.wsdl.util;

import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.BubbleSort;
import electric.util.IComparator;
import electric.wsdl.Operation;
import electric.wsdl.WSDL;

/***
 * recipe for calculating tModels
 */
public class TModelGenerator
{
	private static IComparator comparator = new AscendingString();

	public synchronized static String getTModel( WSDL wsdl )
	{
		// Only the first SOAP binding is used, and at least one must exist.
		SOAPBinding binding = (SOAPBinding) wsdl.getBindings( SOAPBinding.class )[ 0 ];
		SOAPOperation[] operations = binding.getSOAPOperations();
		String[] signatures = new String[ 0 ];

		for (int i = 0; i < operations.length; i++)
		{
			signatures = (String[]) ArrayUtil.addElement( signatures, getSignature( operations[ i ].operation ) );
		}

		BubbleSort.sort( signatures, comparator );

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < signatures.length; i++)
		{
			buffer.append( signatures[ i ] );
		}

		String signature = buffer.toString();
		// Integer division drops the remainder: a 10-character signature gives quarters of 2, so
		// the last 2 characters never reach a hash.
		int length = signature.length() / 4;
		String hex1 = toHex( signature.substring( 0, length ) );
		String hex2 = toHex( signature.substring( length, length * 2 ) );
		String hex3 = toHex( signature.substring( length * 2, length * 3 ) );
		String hex4 = toHex( signature.substring( length * 3, length * 4 ) );

		// hex1 gives 8 digits and hex2 splits into 4 and 4. The last 4 of hex3 joined with hex4
		// give the final 12.
		return hex1 + "-" + hex2.substring( 0, 4 ) + "-" + hex2.substring( 4 ) + "-" + hex3.substring( 0, 4 ) + "-" + hex3.substring( 4 ) + hex4;
	}

	private static String toHex( String signature )
	{
		// Short results are left-padded, so 1A2B becomes 00001A2B.
		String hex = Integer.toString( Math.abs( hashCode( signature ) ), 16 ).toUpperCase();

		if (hex.length() < 8)
			hex = "00000000".substring( 0, 8 - hex.length() ) + hex;

		return hex;
	}

	/**
	 * Computes a base-31 polynomial hash over the characters of the string.
	 */
	private static int hashCode( String signature )
	{
		int hash = 0;
		int length = signature.length();

		for (int i = 0; i < length; i++)
		{
			// Overflow wraps; for "ab" the hash is 31*97+98 = 3105.
			hash = 31 * hash + signature.charAt( i );
		}

		return hash;
	}

	private static String getSignature( Operation operation )
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append( operation.getName() );

		for (int i = 0; i < operation.getInput().getPartCount(); i++)
		{
			buffer.append( "_I" + operation.getInput().getPart( i ).getType().getQName() );
		}

		for (int i = 0; i < operation.getOutput().getPartCount(); i++)
		{
			buffer.append( "_O" + operation.getOutput().getPart( i ).getType().getQName() );
		}

		return buffer.toString();
	}
}
