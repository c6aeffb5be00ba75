import java.io.File;

import com.inet.report.DatabaseField;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.Section;
import com.inet.report.TableSource;
import com.inet.report.Text;

/**
 * Build step (run by the pom with the java launcher and the compiled classes): writes the plainest report layout
 * that the report wizard offers from the designer plugin's templates/, a list. It is made through the report engine
 * stand-in and saved in the stand-in's file form, which holds the stand-in's classes serialized, so it is made anew
 * with every build rather than kept as a file that a change of those classes would leave unreadable.
 * <p>
 * The layout is what the wizard's column step fills: the data source of the layout (its name ends with
 * "LayoutDatasource", which the wizard replaces with the data source that the user picks), a field of it in the
 * details that the wizard repeats for every chosen column, the field's heading in the page header and the page
 * number in the page footer.
 * <p>
 * Argument: the report file to write.
 */
public class ListTemplate
{
    /**
     * Writes the list layout.
     *
     * @param args the report file
     * @throws Exception if the report can not be made or written
     */
    public static void main( String[] args ) throws Exception
    {
        Engine engine = RDC.createEmptyEngine( "java" );
        engine.getSummaryInfo().setReportTitle( "List" );
        // the heights of the sections of a new report of the designer
        for( Section section : engine.getSections() )
        {
            section.setHeight( section.getType() == 2 ? 400 : 800 );
        }
        // a new report holds its one data source, which becomes the layout's
        Datasource layout = engine.getDatabaseTables().getDatasource( 0 );
        // The wizard replaces the data source only if its name ends with "LayoutDatasource".
        layout.setDataSourceConfigurationName( "ListLayoutDatasource" );
        TableSource table = layout.createTableSource( "Layout" );
        DatabaseField field = table.addColumn( "Field", 11 );
        // The field, its heading and the page number share the x 0 and width 1440, so they line
        // up.
        engine.getArea( "D" ).getSection( 0 ).addFieldElement( field, 0, 50, 1440, 255 );
        Text heading = engine.getArea( "PH" ).getSection( 0 ).addText( 0, 400, 1440, 255 );
        // The heading matches the name of the column so the wizard can replace both.
        heading.addParagraph().addTextPart( "Field" );
        engine.getArea( "PF" ).getSection( 0 ).addFieldElement( engine.getFields().getSpecialField( 7 ), 0, 400, 1440, 255 );
        // The report file is required; without an argument this throws.
        File file = new File( args[0] );
        // The path must name a folder, since getParentFile gives null for a bare file name.
        file.getParentFile().mkdirs();
        RDC.saveEngine( file, engine );
    }
}
