/*
 * Places star labels on the sky sphere and draws them as single textured GL points. The
 * constructor walks the label table alongside the star catalog. Entries with a first name and a
 * tier under nameLimit go into rowLabels; entries with label text and a tier under rowLimit go
 * into nameLabels. Each Label rotates its catalog position through the shared projector and keeps
 * a one-point buffer. After construction, buildRowTextures and buildNameTextures must run with a
 * current GL context to fill rowTextures and labelTextures, which Label.draw indexes by the
 * label's index.
 */
package jp.co.norvirel.ReticleVwGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import unnamed.LabelTable;
import unnamed.StarCatalog;

public class LabelRenderer
{
    /**
     * One star label: its three texts, its unrotated coordinates, and a single-vertex position
     * buffer that is rebuilt on every rotation.
     */
    public class Label
    {
        public String[] labelText = new String[3];
        public FloatBuffer positionBuffer;
        public ReticleModel.Coords coords;
        public ReticleModel.ZoneSlot position;
        public final float scale = 1.2f;
        public int index;
        
        public Label( int idx, LabelTable.Entry entry, float[] coords, ReticleModel.Rotation rotation )
        {
        	index = idx;
        	labelText[0] = entry.names[0];
        	labelText[1] = entry.names[1];
        	// Slots 0 and 1 hold the entry's two names and slot 2 holds its label.
        	// buildRowTextures uses its lang argument as this slot number; buildNameTextures
        	// always uses slot 2.
        	labelText[2] = entry.label;
        	this.coords = projector.coordsOf( coords[0], 
                                              coords[1], 
                                              coords[2] );
            updatePosition( rotation );
        }
        
        /**
         * The label flag picks the shared label texture drawn at 30*scale pixels; otherwise the
         * row texture is drawn at 200*scale. The index must already be valid for whichever array
         * is chosen.
         */
        public void draw( ShaderManager.ProgramHandles p, boolean label, float scale )
        {
            GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
            if( label )
        	{
        		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 
                                       labelTextures[index] );
                GLES20.glUniform1i( p.texLocation, 0 );
                GLES20.glUniform1f( p.pointSizeLocation, 30f * scale );
        	}
        	else
        	{
        		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 
                                       rowTextures[index] );
                GLES20.glUniform1i( p.texLocation, 0 );
                GLES20.glUniform1f( p.pointSizeLocation, 200f * scale );
        	}
        	
            GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 
                                          positionBuffer );
            // POINT で描画
            GLES20.glDrawArrays( GLES20.GL_POINTS, 0, 1 );
        }
        
        public void updatePosition( ReticleModel.Rotation rotation )
        {
            ReticleModel.Coords temp;
            // Rotation is applied to the stored original coordinates on each call, so repeated
            // updates do not accumulate. The zone is taken from the rotated point.
            temp = projector.rotate( rotation, coords );
            position = projector.zoneOf( projector.coordsOf( 
                                             temp.x, temp.y, temp.z ) );
            float[] p = new float[3];
            // The axes are remapped for GL: x is mirrored, y and z swap, and all three are scaled
            // by 1.2. For example, a rotated point (1, 2, 3) becomes (-1.2, 3.6, 2.4).
            p[0] = (float)-temp.x * scale;
            p[1] = (float)temp.z * scale;
            p[2] = (float)temp.y * scale;

            // Each update builds a fresh 12-byte direct buffer, replacing the one draw points at.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect( 3 * 4 );
            byteBuf.order( ByteOrder.nativeOrder() );
            positionBuffer = byteBuf.asFloatBuffer();
            positionBuffer.put( p[0] );
            positionBuffer.put( p[1] );
            positionBuffer.put( p[2] );
            positionBuffer.position( 0 );
        }
    }

    public ReticleModel projector = new ReticleModel();
    public final int nameLimit = 30;
    public final int rowLimit = 40;
    public ArrayList<Label> rowLabels = new ArrayList<Label>();
    public ArrayList<Label> nameLabels = new ArrayList<Label>();
    public ArrayList<String> names = new ArrayList<String>();
    public int[] labelTextures;
    public int[] rowTextures;
        
    public LabelRenderer( ReticleModel.Rotation rotation )
    {
        LabelTable lt = new LabelTable();
        StarCatalog sc = new StarCatalog();
        // index counts only entries accepted into rowLabels, giving each one a dense slot in
        // rowTextures.
        int index = 0;
        
        for( int i = 0; i < lt.entries.length; i++ )
        {
            boolean hasRow;
            int nextIndex;
            int catalogId = (int)lt.entries[i].id;
            // An entry is accepted when its first name is nonempty and the star's tier is below
            // 30.
            if( !lt.entries[i].names[0].equals( "" ) && 
                sc.stars[catalogId].tier < nameLimit )
                nextIndex = index + 1;
            else
            {
                // この項目には行ラベルを付けない
                nextIndex = index;
                // index becomes -1 for this entry only, so any Label added to nameLabels below
                // gets -1; buildNameTextures replaces it later.
                index = -1;
            }
            // An entry can land in both lists, in one, or in neither. For example, if A is
            // accepted, B rejected and C accepted, A gets index 0, B gets no row slot, C gets
            // index 1, and rowTextures has length 2.
            hasRow = (!lt.entries[i].label.equals( "" ) && 
                      sc.stars[catalogId].tier < rowLimit);

            if( index >= 0 )
            {
                rowLabels.add( new Label( index, lt.entries[i], sc.stars[catalogId].position, 
                                          rotation ) );
            }

            if( hasRow )
                nameLabels.add( new Label( index, lt.entries[i], sc.stars[catalogId].position,
                                           rotation ) );
            // index resumes the count, so after the loop it equals the number of row labels.
            index = nextIndex;
        }
        rowTextures = new int[index];
    }
    
    /**
     * Linear search that returns the position of an equal string in names, or -1 when there is
     * none.
     */
    public final int indexOfName( String name )
    {
    	int index = 0;

    	for( String s : names )
    	{
    		if( name.equals( s ) )
    			return index;
    		index++;
    	}
    	return -1;
    }
    
    /**
     * Only row labels are drawn here, each with its row texture.
     */
    public void draw( ShaderManager.ProgramHandles p, float scale )
    {
        for( Label l : rowLabels )
        {
            l.draw( p, false, scale );
        }
    }

    public void buildNameTextures()
    {
    	// Labels with the same label text share one texture. The first occurrence appends the text
    	// to names; later ones reuse that position as their index.
    	for( Label l : nameLabels )
    	{
        	int index = indexOfName( l.labelText[2] );
        	if( index >= 0 )
        	{
        		l.index = index;
        		continue;
        	}
       		names.add( new String( l.labelText[2] ) );
       		l.index = names.size() - 1;
    	}

    	labelTextures = new int[names.size()];
    	int[] names_int = new int[names.size()];
        GLES20.glGenTextures( names.size(), names_int, 0 );

    	int index = 0;
    	for( String s : names )
    	{
    		// The array index is read before the increment, so this stores names_int[k] in
    		// labelTextures[k] and leaves index at k+1. That is why the bind below uses index - 1.
    		labelTextures[index] = names_int[index++];

       		Bitmap bm = Bitmap.createBitmap( 128, 128, Bitmap.Config.ARGB_8888 );
       		Canvas c = new Canvas( bm );
       		Paint p = new Paint();
       		p.setTextSize( 22f );
       		p.setColor( Color.rgb( 90, 180, 90 ) );

       		// Text starts at x 70 with baseline 77 in a 128-pixel square, just right of the
       		// bitmap's middle.
       		c.drawText( s, 70f, 77f, p );

            GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
       		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, labelTextures[index - 1] );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 
                                    GLES20.GL_LINEAR );
            // ここに作成した画像bmpを設定
            GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bm, 0 );
            bm.recycle();
    	}
    }

    public void buildRowTextures( int lang )
    {
    	// One texture name is made per row label. l.index runs from 0 to count-1 (set in the
    	// constructor), matching both names_int and rowTextures.
    	int[] names_int = new int[rowLabels.size()];
        GLES20.glGenTextures( rowLabels.size(), names_int, 0 );
    	for( Label l : rowLabels )
        {
        	rowTextures[l.index] = names_int[l.index];
        	Bitmap bm = Bitmap.createBitmap( 256, 256, Bitmap.Config.ARGB_8888 );
        	Canvas c = new Canvas( bm );
        	Paint p = new Paint();
        	
        	p.setColor( Color.rgb( 128, 128, 0 ) );
        	p.setTextSize( 24 );
        	p.setAntiAlias( true );
    	
        	// Text narrower than 128 pixels starts at the middle, x 128. Wider text is centered
        	// instead: a width of 200 gives x 28, and 300 gives -22, which is clamped to 0.
        	int width = 128;
        	float strWidth = p.measureText( l.labelText[lang] ); 
        	if( !(strWidth < 128) )
        	{
        		width = (int)((256 - strWidth) / 2);
        	}

        	width = (width < 0 ) ? 0 : width; 
        	// Baseline 122 puts the text just above the vertical middle of the 256-pixel bitmap.
        	c.drawText( l.labelText[lang], (float)width, 122f, p );

            GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
        	GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, rowTextures[l.index] );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 
                                   GLES20.GL_LINEAR );
            // ここに作成した画像bmpを設定
            GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bm, 0 );
            bm.recycle();
        }
    }
}
