import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;

public class mindmantoc extends Applet{

    private Image P_Icon[];
    private String P_OutlineFile="mindmantoc.out";
    private int P_FontSize=12;
    private Color P_FontColour=Color.black;
    private Color P_BackColour=Color.white;
    private Color P_SelectColour=Color.red;
    private String P_Target="_top";
    private boolean P_ShowLines=true;
    private boolean P_ShowIcons=true;

    private int SelectedNode,NumLines;
    private String Title[];
    private int Level[];
    private int Icon[];
    private boolean Hidden[];
    private int Map[];
    private String JumpToURL[];
    private boolean Wider[];
    private int MaxWidth,MaxHeight;
    private int LineHeight,IndentSize;
    private Font NewFont;
    private Image Buf;
    private Graphics gBuf;
    private int FontDescent;

    private int Width,Height;
    private int BH;
    private int dy,dx;
    private Scrollbar vBar,hBar;
    private boolean ShowHSB;
    private int NumShown;

    /**
     * Rows are numbered from 1 and slot 0 stays unused, and lookups read one slot past the last
     * row, so the outline can hold at most 499 lines.
     */
    private int MaxNodes=501;

    //  This is how I convert mouse coordinates to the indent column and the line number on the outline
    private int ConvertX(int X){
    return((X+dx)/IndentSize+(P_ShowLines?1:0)+(P_ShowIcons?1:0));}
    /**
     * Converts y into a 1-based visible row; with LineHeight 20 and dy 0, y=45 gives row 3.
     */
    private int ConvertY(int Y){
    return((Y+dy)/LineHeight+1);}


    @Override public boolean mouseExit(Event evt, int x, int y){
  	super.showStatus("");
  	return true;
    }


    @Override public void paint(Graphics g){
      //Do all the outline drawing in the buffer
      int x1,y1,y2;
      int linecount;
      ShowHSB=false;
      NumShown=0;
      //Set the Background colour
      gBuf.setColor(P_BackColour);
      gBuf.fillRect(0,0,MaxWidth,MaxHeight);
      //Set the Foreground Colour
      gBuf.setColor(P_FontColour);
      //Generate Folder Map based on hidden nodes
      Map=new int[MaxNodes];
      linecount=1;
      while(linecount<=NumLines){
        // Collapsing sets Hidden on every direct child, so the first hidden child skips all the
        // rows of that group.
        if (Hidden[linecount]==false){
          NumShown++;
          Map[NumShown]=linecount;
          // Without lines, level 1 starts at the left edge; with lines it keeps one indent for the
          // connector column.
          x1=(P_ShowLines)?Level[linecount]*IndentSize:(Level[linecount]-1)*IndentSize;
          y1=(NumShown-1)*LineHeight;
          if (linecount<=NumLines){
            //Draw Icon
            if (P_ShowIcons){
              gBuf.drawImage(P_Icon[Icon[linecount]],x1+3,y1+1,LineHeight-2,LineHeight-2,P_BackColour,this);
              x1=x1+LineHeight;
              y1=y1+2;}
            x1=x1+4;
            y2=y1+(LineHeight-FontDescent-3);
            //Draw Text
            if ((linecount!=SelectedNode)&&(HiliteParent(linecount)==false)){
              gBuf.setColor(P_FontColour);}else{
              gBuf.setColor(P_SelectColour);
            }
            gBuf.drawString(Title[linecount],x1,y2);
            gBuf.setColor(P_FontColour);
            ShowHSB=(Wider[linecount]==true)?true:ShowHSB;
        }}else{
          //Skip the hidden node and everything below it
          int currentlevel;
  		currentlevel=Level[linecount];
        // Skips rows at this level or deeper until one is shallower, then steps back so the outer
        // increment lands on that row.
        do{linecount++;}
          while((Level[linecount]>(currentlevel-1))&&(linecount<=NumLines));
          linecount--;
        }
    linecount++;}

      int myprevline;
      int myline;
      //Now draw in the lines
      for (linecount=1; (Map[linecount]>0)&&(linecount<=NumShown); linecount++){
        if (P_ShowLines==true){
          x1=Level[Map[linecount]]*IndentSize;
          y1=(linecount-1)*LineHeight;
          if (Level[Map[linecount]+1]>Level[Map[linecount]]){
            // Expander box of 2*BH square; with LineHeight 20, BH is 5 and the box is 10 pixels
            // wide.
            gBuf.drawRect(x1-3*BH,y1+BH,BH+BH,BH+BH);
            gBuf.drawLine(x1-3*BH+2,y1+BH+BH,x1-BH-2,y1+BH+BH);
            // The vertical stroke turns the minus into a plus while the children are hidden.
            if (Hidden[Map[linecount]+1]==true){
              gBuf.drawLine(x1-BH-BH,y1+BH+2,x1-BH-BH,y1+BH+BH+BH-2);}
              gBuf.drawLine(x1-BH,y1+BH+BH,x1,y1+BH+BH);
            if (Map[linecount]>1){
              gBuf.drawLine(x1-BH-BH,y1,x1-BH-BH,y1+BH);
            }
            // A sibling on the very next visible row gets a connector down to it.
            if (Level[Map[linecount+1]]==Level[Map[linecount]]){
              gBuf.drawLine(x1-BH-BH,y1+3*BH,x1-BH-BH,y1+LineHeight);
            }
          }else{
            gBuf.drawLine(x1-BH-BH,y1+BH+BH,x1,y1+BH+BH);
            if ((Level[Map[linecount+1]]==Level[Map[linecount]])&&((linecount+1)<=NumShown)&&(linecount>=2)){
              gBuf.drawLine(x1-BH-BH,y1,x1-BH-BH,y1+LineHeight);
            }else{
              if (linecount>=2){
                gBuf.drawLine(x1-BH-BH,y1,x1-BH-BH,y1+BH+BH);}
              if (linecount==1){
                gBuf.drawLine(x1-BH-BH,y1+BH+BH,x1-BH-BH,y1+BH+LineHeight);
        }}}}}
      //Set the Size of the scrollbars to window preferences
      vBar.setValues(vBar.getValue(),Height,0,((NumShown+1)*LineHeight));
      hBar.setValues(hBar.getValue(),Width,0,MaxWidth);
      //Show or hide the horizontal scrollbar
      if ((ShowHSB==true)||(dx>0))
          {hBar.show();}
      else
          {hBar.hide();}
      //Show or hide the vertial scrollbar
      if (((NumShown+1)*LineHeight<=Height)&&(dy<=0))
          {vBar.hide();}
      else
          {vBar.show();}

      //This last piece of code finishes off any vertical line that was left
      //unfinished between siblings separated by an expanded node
      if (P_ShowLines==true){
        //First find an unfinished node from the last
        //scan backwards
        for(linecount=NumShown;linecount>0;linecount--){
          // At the first row Map[0] is 0 and Level[0] is 0, so this test never fires there.
          if (Level[Map[linecount-1]]>Level[Map[linecount]]){
            //if the node above has a higher level number than this one then we have
            //the unfinished current node so we scan up to the previous node of the
            //same level and draw the vertical line joining the two
            myline=linecount;
            for(myprevline=linecount-1;myprevline>0;myprevline--){
              if (Level[Map[myprevline]]==Level[Map[myline]]){
                x1=Level[Map[myline]]*IndentSize-BH-BH;
                gBuf.drawLine(x1,(myline-1)*LineHeight,x1,(myprevline*LineHeight)-BH-2);
                myprevline=0;
              }}}}}
      //Now do the actual painting
      g.drawImage(Buf,-dx,-dy,this);
    }


    @Override public boolean mouseUp(Event evt, int x, int y){
  	return true;
    }


    @Override public String[][] getParameterInfo(){
    String[][] info = {
    {"Icon1","String","Icon Filename relative to Outline.Class file"},
    {"Icon2","String","Icon Filename relative to Outline.Class file"},
    {"Icon3","String","Icon Filename relative to Outline.Class file"},
    {"Icon4","String","Icon Filename relative to Outline.Class file"},
    {"FontSize","int","Font Size in Points"},
    {"FontColour","String","Font Colour in Hexidecimal RGB e.g. FFFFFF for black"},
    {"BackColour","String","Background Colour in Hexidecimal RGB e.g. 000000 for white"},
    {"SelectColour","String","Selection Colour in Hexidecimal RGB e.g. 000000 for white"},
    {"ShowLines","String","1 Shows Lines, 0 Hides"},
    {"ShowIcons","String","1 Shows Icons, 0 Hides"},
    {"Target","String","Target Frame"}
    };
    return info;
    }




    @Override public void destroy(){
  	gBuf.dispose();
    }


    /**
     * Skipping the default clear avoids flicker, since paint covers the whole area.
     */
    @Override public void update(Graphics g){
  	paint(g);
    }



    /**
     * Returns true when the selected node is a hidden direct child of this line, so a collapsed
     * parent is drawn in the selection colour for it.
     */
    private boolean HiliteParent(int linecount){
    int ChildLine;
    ChildLine=linecount;
    int realparentlevel=Level[ChildLine];
    boolean WeHaveAParent=false;
    ChildLine++;
    // The scan stops at the first line not deeper than this one, which ends the subtree.
    while ((Level[ChildLine]>=realparentlevel+1)&&(ChildLine<=NumLines)){
      //Is it the child we are looking for
      if ((Level[ChildLine]==realparentlevel+1)&&(Hidden[ChildLine]==true)){
        if (ChildLine==SelectedNode){
          WeHaveAParent=true;
        }}
      ChildLine++;
    }
    return WeHaveAParent;
    }


    private void parseFile(){
      InputStream is=null;
      try{
  	  URL u=new URL(getDocumentBase(),P_OutlineFile);
  	  is=u.openStream();
        BufferedInputStream bs=new BufferedInputStream(is);
        StreamTokenizer st=new StreamTokenizer(bs);
        st.slashStarComments(true);
        MaxWidth=0;
        // Each record is five tokens: level, icon, hidden flag (nonzero means hidden), title and
        // link, and slash-star comments may appear between them.
        while(st.ttype!=StreamTokenizer.TT_EOF){
          NumLines++;
          st.nextToken();
          Level[NumLines]=(int)st.nval;
          st.nextToken();
          Icon[NumLines]=(int)st.nval;
          st.nextToken();
          if (st.nval==0.0){
            Hidden[NumLines]=false;
          }else{
            Hidden[NumLines]=true;
          }
          st.nextToken();
          Title[NumLines]=st.sval;
          st.nextToken();
	      //Make a href link relative to the applet address, unless it is blank or absolute
	      JumpToURL[NumLines]=((st.sval!=null)&&(st.sval.startsWith(" ")==false)&&(st.sval.length()>1)&&(st.sval.matches("/.*|[A-Za-z][A-Za-z0-9+.-]*:.*")==false)?"doc/":"")+st.sval;
          }
       // End of file is only seen after a record has been counted, so the extra count is taken
       // back here.
       NumLines--;
  	 is.close();
       }
        catch (Exception e){
          System.out.println("Error Opening Outline DataFile");
          showStatus("Error Opening Outline DataFile");
          try{if (is!=null){is.close();}}catch(Exception x){}
          return;
         }
       CheckIcons();
       }


    @Override public String getAppletInfo(){
    return(     "Name: MindManToc v1.01\r\n"+
                "Author: Jane Doe\r\n"+
                "Company: Example Software\r\n"+
                "e-mail : jane@mail.example\r\n"+
                "Date   : 31st August 1997\r\n"+
                "Copyright 1996-1997 Example Software");
    }


    /**
     * Icons 1 to 4 are kept for parents, 1 or 2 when collapsed and 3 or 4 when expanded, and
     * leaves must use 5 or above.
     */
    private void CheckIcons(){
    for (int CheckIcon=1; CheckIcon<=NumLines; CheckIcon++){
      if (Level[CheckIcon+1]>Level[CheckIcon]){
        //If this is a parent with a folder icon then need to make a plus or minus
        if (Icon[CheckIcon]>2){
          showStatus("Icon Error - "+Title[CheckIcon]+" - Parent with Invalid Icon");
          // A bad parent icon falls back to 3 (expanded) or 1 (collapsed), by whether the first
          // child is shown.
          Icon[CheckIcon]=Hidden[CheckIcon+1]==false?3:1;
        }else{
          //Its OK so we just add 2 to make it a minus or plus as appropriate
          Icon[CheckIcon]=Hidden[CheckIcon+1]==false?Icon[CheckIcon]+2:Icon[CheckIcon];}
      //Else if this isn't a parent we have to make it a folder no matter what
      //it is in the datafile
      }else{
        if (Icon[CheckIcon]<5){
          showStatus("Icon Error - "+Title[CheckIcon]+" - Child with Folder Icon");
          Icon[CheckIcon]=5;
          }}
      }}


    @Override public boolean mouseDown(Event evt, int x, int y){
  	boolean NotUsed=true;
  	int mouse_x;
  	int mouse_y;
  	mouse_x=ConvertX(x);
  	mouse_y=ConvertY(y);
        //Make sure user did not click on empty space or we are clicking on the scrollbars
  	if ((mouse_x>=Level[Map[mouse_y]])&&(Hidden[Map[mouse_y]]==false)&&(Map[mouse_y]!=0)&&((x<=Width-16)||(((NumShown+1)*LineHeight<=Height)&&(dy<=0)))&&((y<=Height-16)||(ShowHSB!=true)))
          {
            //Find out if user is clicking a plus or minus by comparing mouse position
            //to the number of lines indented for the current line
            if (((mouse_x<=Level[Map[mouse_y]]+((P_ShowLines)?1:0)+((P_ShowIcons)?1:0))&&(Level[Map[mouse_y]+1]>Level[Map[mouse_y]]))||((!P_ShowLines)&&(!P_ShowIcons))){
              //There is a parent line at this position so we are going to change it to
              //either a plus or a minus as appropriate
              int ChildLine;
              ChildLine=Map[mouse_y];
              //Swap the state of the plus/minus false to plus true to minus
              //But only if it is a parent
              if (Level[ChildLine+1]>Level[ChildLine]){
                // The icon moves by 2 between the open and closed pairs, based on the state before
                // the flags flip.
                Icon[ChildLine]=(Hidden[ChildLine+1]==true?Icon[ChildLine]+2:Icon[ChildLine]-2);}
              //Now loop through the datatables to delete or show children
              ChildLine++;
              // Only direct children flip, so deeper rows keep their own hidden flags.
              while ((Level[ChildLine]>=Level[Map[mouse_y]]+1)&&(ChildLine<=NumLines)){
                //Is is the child we are looking for
                if (Level[ChildLine]==Level[Map[mouse_y]]+1){
                  //Swap the Hidden Status
                  Hidden[ChildLine]=(Hidden[ChildLine]==false?true:false);}
                ChildLine++;
              }
            NotUsed=false;
            //The only exception is when lines and icons are not visible,
            //then the click also jumps to the webpage
            if ((P_ShowLines==false)&&(P_ShowIcons==false)){
              NotUsed=true;}}
            //Otherwise the user clicked on a Text Line so NotUsed stays true and it jumps to the webpage
            if ((NotUsed==true)&&(JumpToURL[Map[mouse_y]].startsWith(" ")==false)&&(JumpToURL[Map[mouse_y]].length()>1)){
              try{
              //Get full HTTP string from the page URL and append relative href
  	        URL tmp=new URL(getDocumentBase(),JumpToURL[Map[mouse_y]]);
              //Jump to the address requested
              getAppletContext().showDocument(tmp,P_Target);
              // The selection moves only when showDocument did not throw.
              SelectedNode=Map[mouse_y];
  		}
             catch (Exception e){}}
            repaint();
            }
            return true;
        }


    @Override public void init(){
    String TEMP;
    int i;
    P_Icon=new Image[9];
    //Read all the parameters from the applet webpage specification
    if ((TEMP=getParameter("Icon1"))!=null){
      int j=1;
      // Icon1 first fills slots 1 to 8 as a default, then Icon2 to Icon4 and the folder images
      // overwrite their own slots.
      do{P_Icon[j]=getImage(getDocumentBase(),"icons/"+TEMP);}while(++j<=8);}
    if ((TEMP=getParameter("Icon2"))!=null){
      P_Icon[6]=getImage(getDocumentBase(),"icons/"+TEMP);}
    if ((TEMP=getParameter("Icon3"))!=null){
      P_Icon[7]=getImage(getDocumentBase(),"icons/"+TEMP);}
    if ((TEMP=getParameter("Icon4"))!=null){
      P_Icon[8]=getImage(getDocumentBase(),"icons/"+TEMP);}
    P_Icon[1]=getImage(getDocumentBase(),"icons/foldclosed.gif");
    P_Icon[3]=getImage(getDocumentBase(),"icons/foldopen.gif");
    if ((TEMP=getParameter("FontSize"))!=null){
      P_FontSize=Integer.parseInt(TEMP);
    }
    if ((TEMP=getParameter("FontColour"))!=null){
      // Colours are parsed as hex RGB.
      P_FontColour=new Color(Integer.parseInt(TEMP,16));}
    if ((TEMP=getParameter("BackColour"))!=null){
      P_BackColour=new Color(Integer.parseInt(TEMP,16));}
        if ((TEMP=getParameter("SelectColour"))!=null){
          P_SelectColour=new Color(Integer.parseInt(TEMP,16));}
    if ((TEMP=getParameter("Target"))!=null){
      P_Target=TEMP;}
    if ((TEMP=getParameter("ShowLines"))!=null){
      // Only the value 1 turns lines or icons on; any other number turns them off.
      P_ShowLines=(Integer.parseInt(TEMP)==1)?true:false;}
    if ((TEMP=getParameter("ShowIcons"))!=null){
      P_ShowIcons=(Integer.parseInt(TEMP)==1)?true:false;}
    //These arrays store the title, indent level, icon, and status of each line
    Title=new String[MaxNodes];
    JumpToURL=new String[MaxNodes];
    Level=new int[MaxNodes];
    Icon=new int[MaxNodes];
    Hidden=new boolean[MaxNodes];
    Map=new int[MaxNodes];
    Wider=new boolean[MaxNodes];
    //Get the size of the browsers outline window viewport
    Width=size().width;
    Height=size().height;
    //Several function of my outline drawing needs to know the font height, descent
    //and what the space taken up by each level of indent, so I measure all this
    //once at the start of the applet just add 4 so that the text has a little space
    //above and below it in the line
    //The font is Arial and its Point Size is specified on the webpage
    Font font =new Font("Arial",Font.PLAIN,P_FontSize);
    LineHeight=getFontMetrics(font).getHeight()+4;
    // Without lines the indent is half a line height.
    IndentSize=(P_ShowLines)?LineHeight:LineHeight/2;
    // BH sets the expander box and connector sizes, a quarter of a line.
    BH=LineHeight/4;
    FontDescent=getFontMetrics(font).getDescent();
    //Parse the file setting NumLines etc etc
    parseFile();
    //Now calculate MaxX
    int WidthOfThisLine;
    for(i=1;i<=NumLines;i++){
      // Width allows one line height per level plus one for the icon; for level 2 with LineHeight
      // 20 that is 60 pixels before the text.
      WidthOfThisLine=(1+Level[i])*LineHeight;
      WidthOfThisLine=WidthOfThisLine+getFontMetrics(font).stringWidth(Title[i]);
      Wider[i]=(WidthOfThisLine>Width)?true:false;
      if (WidthOfThisLine>MaxWidth){MaxWidth=WidthOfThisLine;}}
    if (MaxWidth<Width){MaxWidth=Width;}
    // Room for the vertical scrollbar so wide lines can scroll clear of it.
    MaxWidth+=16;//Amount of final scrollbar
    //Now calculate Max Y
    if (Height>((NumLines+1)*LineHeight)){
        MaxHeight=Height;}else{
        MaxHeight=((NumLines+1)*LineHeight);}
    //Set up my offscreen buffer
    Buf=createImage(MaxWidth,MaxHeight);
    gBuf=Buf.getGraphics();
    //Use my font
    gBuf.setFont(font);
    //Set up the scroll bars, must be exactly the size of the applet display area
    vBar=new Scrollbar(Scrollbar.VERTICAL,0,Height,0,MaxHeight-Height);
    hBar=new Scrollbar(Scrollbar.HORIZONTAL,0,Width,0,MaxWidth-Width);
    //The value to increase or decrease below the scrollbar on the line increment
    vBar.setLineIncrement(LineHeight);
    //What value increased or decrased by clicking on space between scrollbar
    //and the arrow
    vBar.setPageIncrement(Height);
    //Place the scrollbars myself rather than in some default layout
    setLayout(null);
    //add the scroll bars and make them visible
    add(vBar);
    add(hBar);
    //Move the scrollbars to the right place on the textwindow
    vBar.reshape(Width-16,0,16,Height);
    hBar.reshape(0,Height-16,Width-16,16);
    //set to the initial state
    vBar.setValues(vBar.getValue(),Height,0,(MaxHeight-Height)+16);
    hBar.setValues(hBar.getValue(),Width,0,(MaxWidth-Width)+16);
    }


    @Override public boolean handleEvent(Event evt){
        if (evt.target==vBar){
            // Paint and the mouse conversions read dy and dx, so they must follow the scrollbars.
            dy=vBar.getValue();
            repaint();
        }else
            //Have we moved the horizontal scrollbar
          if (evt.target==hBar){
              dx=hBar.getValue();
              repaint();
            }
        return super.handleEvent(evt);
    }


    @Override public boolean mouseMove(Event evt, int x, int y){
  	int mouse_y;
  	mouse_y=ConvertY(y);
  	//Show the link of the line under the mouse
  	super.showStatus(JumpToURL[Map[mouse_y]]);
  	return true;
    }


}
