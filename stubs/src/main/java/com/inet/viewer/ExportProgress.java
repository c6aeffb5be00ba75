/*
 * Stand-in for the viewer's export job: asks the RenderData for the chunks of an export and writes them into the
 * file of the export properties.
 */
package com.inet.viewer;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Exports a report into a file: the property "file" names the file, "export_fmt" the format.
 */
public class ExportProgress extends Progress
{
    private final RenderData data;

    private final Properties exportProperties;

    /**
     * Creates the export.
     * @param parent the component over which errors are shown, may be null
     * @param data the source of the report
     * @param exportProperties the export properties with "file" and "export_fmt"
     */
    public ExportProgress( Component parent, RenderData data, Properties exportProperties )
    {
        super( parent );
        this.data = data;
        this.exportProperties = exportProperties;
    }

    /**
     * Writes the chunks of the export into the file.
     * @throws Exception if the export or the writing fails
     */
    @Override
    protected void doWork() throws Exception
    {
        String file = exportProperties.getProperty( "file" );
        if( file == null )
        {
            throw new IllegalArgumentException( "The export properties name no \"file\"." );
        }
        int count = data.getExportChunkCount( exportProperties );
        try( OutputStream out = new FileOutputStream( file ) )
        {
            for( int i = 0; i < count; i++ )
            {
                byte[] chunk = data.getNextExportChunk();
                if( chunk == null )
                {
                    break;
                }
                out.write( chunk );
            }
        }
    }
}
