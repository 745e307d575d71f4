import graph.Axis;
import graph.DataSet;
import graph.G2Dint;
import graph.LoadData;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.net.URL;

/**
 * Applet that draws one data set read from the file named by the DATA tag, with the TITLE tag
 * shown in a label above the graph.
 */
public class GraphIt extends Applet {

   G2Dint graph;
   LoadData dynamic;
   Label title;
   DataSet data1;
   Axis yaxis, xaxis;

   public void init() {
      // from the html tags
      String TITLE =  getParameter("TITLE");
      String DATA =  getParameter("DATA");
      String XTITLE =  getParameter("XTITLE");
      String YTITLE =  getParameter("YTITLE");

      graph = new graph.G2Dint();
      dynamic = new graph.LoadData();

      graph.borderTop = 30;
      graph.borderBottom = 10;
      graph.borderRight = 20;
      graph.borderLeft = 20;

      graph.setDataBackground(new Color(0,0,0));  // background color for the data window
      graph.setGraphBackground(new Color(255,255,255));
      graph.setFont(new Font("Helvetica", Font.PLAIN, 20));

      // TITLE is placed North and the graph Center of a BorderLayout, so the graph takes all
      // remaining space.
      title = new Label(TITLE, Label.CENTER);
      title.setFont(new Font("Helvetica", Font.PLAIN, 20));

      setLayout(new BorderLayout());
      add("North", title);
      add ("Center", graph);

      // the data file is loaded relative to DocumentBase
      		try{

                        // DATA is resolved against the page's document base, so a relative name
                        // such as "data.txt" is read from the directory holding the HTML page.
                        data1 = dynamic.loadDataSet(new URL(getDocumentBase(),DATA), graph);

			} catch(Exception e) {
         System.out.println("Failed to load data file!");
      		}

      // set the color of the dataset
      if (data1 != null) data1.linecolor = new Color( 255, 255, 0);

      // create axis objects, then set their text and attach them to the dataSets
      xaxis = graph.createXAxis();
      if (data1 != null) xaxis.attachDataSet(data1) ;   /* this line of code is needed to
tell the Axis which DataSet it along */

      if ( XTITLE != null )
         xaxis.setTitleText( XTITLE );
      else
         xaxis.setTitleText( "x" );

      xaxis.setTitleColor( Color.black );
      xaxis.setTitleFont( new Font("Helvetica", Font.PLAIN, 20) );
      xaxis.setLabelFont( new Font("Helvetica", Font.PLAIN, 16) );

      // The y axis is set up the same way as the x axis and falls back to the title "y" when
      // YTITLE is absent.
      yaxis = graph.createYAxis();
      if (data1 != null) yaxis.attachDataSet(data1);   /* this line of code is needed to tell
the Axis which DataSet it along */

      if ( YTITLE != null )
         yaxis.setTitleText( YTITLE );
      else
         yaxis.setTitleText( "y" );

      yaxis.setTitleColor( Color.black );
      yaxis.setTitleFont( new Font("Helvetica", Font.PLAIN, 20) );
      yaxis.setLabelFont( new Font("Helvetica", Font.PLAIN, 16) );

   } // end of init()

} // end of this class
