/*
 * Checked exception signalling that an image download failed, with or without a message.
 */
package de.meldalio.epg.backend;

/**
 * Thrown on image download exception.
 *
 */
public class ImageDownloadException extends Exception{

    private static final long serialVersionUID = 1L;

    public ImageDownloadException()
    {
        
    }
    
    public ImageDownloadException(String message)
    {
        super(message);
    }
}
