// Stand-in for the server platform's file combiner: describes a file that the web server builds by
// joining resources (scripts, style sheets) and translations of plugins.
package com.inet.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.inet.classloader.I18nMessages;

/**
 * Joins resources into one file.
 */
public class FileCombiner
{
    /**
     * A file joined from resources.
     */
    public static class CombinedFile
    {
        private final String             contentType;

        private final List<URL>          urls     = new ArrayList<>();

        private final List<I18nMessages> messages = new ArrayList<>();

        /**
         * Creates the file.
         *
         * @param contentType the content type of the joined file
         * @param urls the first resources
         */
        public CombinedFile( String contentType, URL... urls )
        {
            this.contentType = contentType;
            this.urls.addAll( Arrays.asList( urls ) );
        }

        /**
         * Adds a resource that lies beside a class.
         *
         * @param caller the class
         * @param resource the resource name, relative to the class's package or absolute
         * @throws IllegalArgumentException if the resource does not exist
         */
        public void add( Class<?> caller, String resource )
        {
            URL url = caller.getResource( resource );
            if( url == null )
            {
                throw new IllegalArgumentException( "Resource not found: " + resource + " of " + caller.getName() );
            }
            urls.add( url );
        }

        /**
         * Adds translations that the joined file offers to its scripts.
         *
         * @param i18n the translations
         */
        public void addMessages( I18nMessages i18n )
        {
            messages.add( i18n );
        }

        /**
         * Returns the content type.
         *
         * @return the content type
         */
        public String getContentType()
        {
            return contentType;
        }

        /**
         * Returns the translations.
         *
         * @return the translations added
         */
        public List<I18nMessages> getMessages()
        {
            return messages;
        }

        /**
         * Joins the resources.
         *
         * @return the content of all resources, one after the other
         * @throws IOException if a resource can not be read
         */
        public byte[] getContent() throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( URL url : urls )
            {
                try( InputStream in = url.openStream() )
                {
                    in.transferTo( out );
                }
                out.write( '\n' );
            }
            return out.toByteArray();
        }
    }
}
