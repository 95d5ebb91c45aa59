package electric.util.mime;

/**
constants shared by the MIME classes.
*/
public interface IMIMEConstants
{
}
