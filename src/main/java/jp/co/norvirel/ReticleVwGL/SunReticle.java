/*
 * Draws a rotatable, zoomable reticle texture for the north or south sky and computes the angle
 * that turns it. The constructor fixes orientation and screen size and derives two pole-reference
 * angles from the current year. draw rebuilds the texture when the hemisphere changes and rebuilds
 * the quad when zoom, rotation or center change, caching those values between frames.
 * createReticleBitmap composes the texture from resources plus a circle and year-interpolated
 * marks. computeOffsetRadians combines the local sidereal angle with the stored offset for the
 * chosen hemisphere.
 */
package jp.co.norvirel.ReticleVwGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;

public class SunReticle
{
    public FloatBuffer texCoordBuffer;
    public FloatBuffer positionBuffer;
    public int         textureId = -1;
    public int         screenWidth = 480;
    public int         screenHeight = 320;
    public boolean     portrait = false;
    public float       lastZoom = -1.0f;
    public float       lastRotation = -1.0f;
    public PointF      center = new PointF();
    public boolean     north = true;
    public int         texWidth;
    public float[]     offsets = new float[2];
    
    public SunReticle( int width, int height )
    {
        portrait = (width < height);
        screenWidth = width;
        screenHeight = height;
        // Because center starts at 80000 and lastZoom at -1, the first draw always sees a change
        // and builds the quad.
        center.y = 80000;
        center.x = 80000;
        offsets[0] = computePoleStarAngle( 0 );
        // offsets hold degrees: rows 0 and 1 of the pole table, interpolated to the current year,
        // with row 1 also getting a fixed addend.
        offsets[1] = computePoleStarAngle( 1 ) + 154.754f;
    }

    /**
     * Linear interpolation over a table of rows {year, x, y}. Rows with a negative year mark
     * unused slots, and a year beyond either end is extrapolated from the nearest segment.
     */
    public final PointF interpolate( float[][] table, float x )
    {
        int ix = 0;

        for( ;; ix++ )
        {
            if( ix >= 4 )
            {
                ix = 3;
                break;
            }
            // 年が負の行は未使用
            if( 0.0f > table[ix][0] )
            {
                ix--;
                break;
            }
            if( x < table[ix][0] )
                break;
        }
        // The loop stops at the first row whose year exceeds x, and stepping back gives the
        // segment start. With rows 2015, 2020, 2030, 2040 and x 2025, it stops at row 2 and uses
        // the 2020–2030 segment with ratio 0.5. With two used rows and x 2045, the negative row
        // stops it at 1, and this step gives segment 0, which extrapolates.
        ix--;
        ix = (ix < 0) ? 0 : ix;

        final float xs = table[ix][0];
        final float xe = table[ix + 1][0];
        final float ys = table[ix][1];
        final float ye = table[ix + 1][1];
        final float zs = table[ix][2];
        final float ze = table[ix + 1][2];
        final float ratio = (x - xs) / (xe - xs);
        PointF ret = new PointF();
        ret.x = (ys + (ye - ys) * ratio);
        ret.y = (zs + (ze - zs) * ratio);
        return ret;
    }
    
    public final float computePoleStarAngle( int index )
    {
        int[] tableYear = {2000,2013,2015,2020,2025,2030,2035,2040};
        float[][] poleStarHours = { {2.5303f, 2.7917f, 2.8356f, 2.9503f, 
                              3.0719f, 3.2014f, 3.3386f, 3.4842f},
                             {21.1463f, 21.3281f, 21.3544f, 21.4189f,
                              21.4808f, 21.5406f, 21.5983f, 21.6539f} };
        float year = getFractionalYear();
        int tix;
        
        // The integer year picks the segment and the fractional year gives the ratio. For example,
        // 2017.5 stops at 2020 and uses 2015–2020 with ratio 0.5, so row 0 yields 2.8356 + 0.1147
        // * 0.5 = 2.89295 hours, about 43.39 degrees after /24*360. Years from 2040 on use the
        // 2035–2040 segment and years before 2000 use the first one, both extrapolated.
        for( tix = 0; ; tix++ )
        {
            if( tix >= 8 )
            {
                tix = 6;
                break;
            }
            if( (int)year < tableYear[tix] )
            {
                tix = tix - 1;
                break;
            }
        }
        tix = (tix < 0) ? 0 : tix;
        tix = (tix > 6) ? 6 : tix;
        // 補間計算
        float xs = tableYear[tix];
        float xe = tableYear[tix + 1];
        float ys = poleStarHours[index][tix];
        float ye = poleStarHours[index][tix + 1];
        float ratio = (year - xs) / (xe - xs);
        return ((ys + (ye - ys) * ratio)/24.0f)*360.0f;
    }

    public void draw( ShaderManager.ProgramHandles p, Context c, float zoom, float rotation, PointF mapCenter, 
               boolean north )
    {
    	// The texture is rebuilt on first use or when the hemisphere flag differs from the one
    	// loadTexture stored.
    	if( textureId < 0 || this.north != north )
            loadTexture( c, north );
        
        // Uses exact float comparison against the cached values. The center is cached here, while
        // zoom and rotation are cached inside updateVertices.
        if( lastZoom != zoom || lastRotation != rotation ||
            center.x != mapCenter.x || center.y != mapCenter.y )
        {
            center.x = mapCenter.x;
            center.y = mapCenter.y;
            updateVertices( zoom, rotation, mapCenter );
        }
    	GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
    	GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glUniform1i( p.texLocation, 0 );
        GLES20.glVertexAttribPointer( p.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer );
        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, positionBuffer );
        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
    }
    
    public final Bitmap createReticleBitmap( Context c, boolean north )
    {
    	Bitmap bm_reticle = BitmapFactory.decodeResource( c.getResources(), R.drawable.reticle );
    	texWidth = bm_reticle.getWidth();
    	// Composes the reticle image, then the hemisphere mask, at the top-left of a 1024-pixel
    	// square canvas.
    	Bitmap bm = Bitmap.createBitmap( 1024, 1024, Bitmap.Config.ARGB_4444 );
    	Canvas cv = new Canvas( bm );
    	Paint paint = new Paint();
    	cv.drawBitmap( bm_reticle, 0 , 0f , paint );
    	bm_reticle.recycle();

    	Bitmap bm_mask = BitmapFactory.decodeResource( c.getResources(), 
    			north ? R.drawable.n_mask54 : R.drawable.s_mask54 ); 
    	cv.drawBitmap(bm_mask, 0, 0f ,paint);
    	bm_mask.recycle();

    	float[][][][] markPoints = { { { {2015.0f, 480.5f, 558.0f}, {2040.0f, 480.5f, 546.0f}, 
                                 {-1.0f, 0.0f, 0.0f}, {-1.0f, 0.0f, 0.0f} },
                               { {2015.0f, 142.0f, 574.0f}, {2020.0f, 142.0f, 582.0f},
                                 {2030f, 144f, 599f}, {2040.0f, 150.0f, 619.0f} },
                               { {2015.0f, 734.0f, 172.0f}, {2020.0f, 722.0f, 163.0f}, 
                                 {2030f, 697f, 144f}, {2040.0f, 666.0f, 124.0f} } },
    	                       { { {2015.0f, 426.0f, 365.0f}, {2040.0f, 420.0f, 353.0f}, 
                                   {-1.0f, 0.0f, 0.0f}, {-1.0f, 0.0f, 0.0f} }, 
                                 { {2015.0f, 226.0f, 318.0f}, {2040.0f, 224.0f, 292.0f}, 
                                   {-1.0f, 0.0f, 0.0f}, {-1.0f, 0.0f, 0.0f} }, 
                                 { {2015.0f, 525.0f, 204.0f}, {2040.0f, 531.0f, 200.0f},
                                   {-1.0f, 0.0f, 0.0f}, {-1.0f, 0.0f, 0.0f} } } };

    	paint.setStrokeWidth( 2f );
    	paint.setStyle( Paint.Style.STROKE );
    	paint.setColor(Color.rgb( 0xff, 0, 0 ) );

    	
    	// The red circle is centered on the reticle image with a radius 11 pixels inside the half
    	// width; a 960-pixel image gives center 480 and radius 469.
    	cv.drawCircle( texWidth / 2, texWidth / 2, ((texWidth / 2) - 11), paint );
    	paint.setStrokeWidth( 3f );
    	paint.setColor(Color.rgb( 0xff, 0xff, 0xff ) );
    	float year = getFractionalYear();

    	// side 0 is north. Each of the three marks is its table position interpolated to the
    	// current year, drawn as a short diagonal stroke.
    	int side = north ? 0 : 1;
    	for( int i = 0; i < 3; i++ )
    	{
            PointF pf = interpolate( markPoints[side][i], year );
            for( int j = 0; j < 3; j++ )
            {
                cv.drawLine( pf.x - 1f, pf.y - 1f, pf.x + 1f, pf.y + 1f, paint );
            }
    	}
    	return bm;
    }
    
    public final double computeSiderealAngle( Calendar time, double longitude, double timeZone )
    {
        int iY = time.get( Calendar.YEAR );
        int iM = time.get( Calendar.MONTH ) + 1;
        int iD = time.get( Calendar.DATE );
        int iH = time.get( Calendar.HOUR_OF_DAY );
        int iMi = time.get( Calendar.MINUTE );
        int iS = time.get( Calendar.SECOND );
        // January and February count as months 13 and 14 of the previous year so the month term
        // works. For 1 January 2000 this gives 730134 + 4 - 19 + 336 - 678912 + 1 = 51544.
        if( iM <= 2 )
        {
            iM += 12;
            iY--;
        }
        double jd = ((int)(365.25 * iY)) + (iY / 400) - (iY / 100) +
                    ((int)(30.59 * (iM -2))) - 678912 + iD;
        // The day count becomes milliseconds, the local clock time is added and the time zone in
        // hours is removed, giving universal time in days again below.
        long ms = (long)jd * 86400000L;
        ms = ms + iH * 3600000; // 時間
        ms = ms + iMi * 60 * 1000;
        ms = ms + iS * 1000;
        ms = (long)(ms - (3600 * timeZone * 1000));
        jd = ((double)ms / 1000) / 86400;
        // Days since day 40000, scaled by the sidereal rate plus a constant, give sidereal
        // revolutions. Adding longitude/360 makes the value local, and dropping the integer part
        // keeps only the fraction of a turn before it is converted to radians.
        jd = jd - 40000.0;
        double gs0h = jd * 1.002737909;
        gs0h = gs0h + 0.671262;
        jd = gs0h + longitude / 360.0;
        jd = jd - ((int)jd);
        return 2 * Math.PI * jd;
    }
    
    public double computeOffsetRadians( Calendar time, boolean north, float longitude, 
                                 double timeZone )
    {
        // A clone is passed, so the caller's own Calendar object is not handed on.
        double offs = computeSiderealAngle( (Calendar)time.clone(), longitude, timeZone );
        // North subtracts offsets[0]; south subtracts offsets[1] and negates the result, turning
        // the angle the opposite way.
        if( north )
            offs -= Math.toRadians( offsets[0] );
        else
            offs = -(offs - Math.toRadians( offsets[1] ));

        return offs;
    }

    public final float getFractionalYear()
    {

        Calendar c = Calendar.getInstance();
        float y = c.get( Calendar.YEAR );
        // Month is zero-based, so 15 March 2020 gives 2020 + 2/12 + 14/365, about 2020.205.
        float m = c.get( Calendar.MONTH );
        float d = c.get( Calendar.DAY_OF_MONTH );

        m /= 12;
        d--;
        d /= 365;
        y = y + m + d;
        return y;
    }
    
    public void loadTexture( Context c, boolean north )
    {
    	this.north = north;
        // Texture names from glGenTextures are positive, so the initial -1 skips deletion, while
        // any earlier texture is deleted before a new one is made.
        if( textureId > 0 )
        {
        	int[] ids = new int[1];
        	ids[0] = textureId;
            GLES20.glDeleteTextures( 1, ids, 0 );
        }

    	// 0.9375 of the 1024-pixel bitmap is 960 pixels. Like the quad from updateVertices, the
    	// order is left-top, left-bottom, right-top, right-bottom.
    	float textureCoords[] = { 0.0f, 0.0f,
                                   0.0f, 0.9375f,
    			                   0.9375f, 0.0f,
    			                   0.9375f, 0.9375f };
        ByteBuffer byteBuf = ByteBuffer.allocateDirect( 8 * 4 );
        byteBuf.order( ByteOrder.nativeOrder() );
        texCoordBuffer = byteBuf.asFloatBuffer();
        texCoordBuffer.put( textureCoords );
        texCoordBuffer.position( 0 );

        int[] textures = new int[1];
        GLES20.glGenTextures( 1, textures, 0 );
        textureId = textures[0];
        Bitmap b = createReticleBitmap( c, north );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 
                                GLES20.GL_LINEAR );
        GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, b, 0 );
        b.recycle();
    }

    /**
     * Builds a quad that is square in pixels, sized by zoom times the shorter screen side, rotates
     * it about its own center and shifts it by the given center.
     */
    public final void updateVertices( float zoom, float rotation, PointF center ) 
    {
        lastZoom = zoom;
        lastRotation = rotation;
        // For example, landscape 480 by 320 with zoom 1 gives zoom 0.85, baseWidth 272, dw 272/480
        // ≈ 0.567 and dh 0.85, which is 136 pixels each way from the center on both axes.
        final float fullRange = portrait ? 0.77f : 0.85f;
        zoom *= fullRange;
        float baseWidth = portrait ? zoom * screenWidth : zoom * screenHeight;
        float dw = portrait ? zoom : baseWidth / screenWidth;
        float dh = portrait ? baseWidth / screenHeight : zoom;
        
        PointF[] vflat = new PointF[4];
        int index = 0;
        for( int i = 0; i < 2; i++ )
        {
            for( int j = 0; j < 2; j++ )
            {
                vflat[index] = new PointF();
                if( portrait )
                {
                    // Portrait quads are centered horizontally (x from -dw to dw) and hang from
                    // the top edge. Landscape quads start at the left edge and are centered
                    // vertically (y from dh to -dh).
                    vflat[index].x = -1.0f + (2.0f * i) * dw + (1 - dw);
                    vflat[index].y = 1.0f + (-2.0f * j) * dh;
                }
                else
                {
                    vflat[index].x = -1.0f + (2.0f * i) * dw;
                    vflat[index].y = 1.0f + (-2.0f * j) * dh - (1 - dh);
                }
                index++;
            }
        }
        PointF new_center = new PointF();
        // The quad's midpoint comes from its first and third vertices in x and its first and
        // second in y; the 480 by 320 example gives (-0.433, 0).
        new_center.x = (((vflat[0].x - vflat[2].x) / 2) + vflat[2].x);
        new_center.y = (((vflat[0].y - vflat[1].y) / 2) + vflat[1].y);
        float x_expand = 1.0f;
        float y_expand = 1.0f;

        // The shorter side's axis is scaled down so the rotation happens in square pixel units and
        // does not shear the quad.
        if( screenWidth > screenHeight )
            y_expand = (float)screenHeight / (float)screenWidth;
        else
            x_expand = (float)screenWidth / (float)screenHeight;
        final double r = (float)Math.toRadians( lastRotation );
        for( int i = 0; i < 4; i++ ) // 平面座標で回転
        {
            float x = vflat[i].x - new_center.x;
            float y = vflat[i].y - new_center.y;
            x *= x_expand;
            y *= y_expand;
            // Rotates counterclockwise by lastRotation degrees, then adds the given center while
            // still in the scaled units.
            vflat[i].x = (float)Math.cos( r ) * x - (float)Math.sin( r ) * y;
            vflat[i].y = x * (float)Math.sin( r ) + y * (float)Math.cos( r );
            vflat[i].x += center.x;
            vflat[i].y += center.y;
        }

        float[] vertices = new float[4 * 3];
        index = 0;
        for( int i = 0; i < 4; i++ )
        {
            x_expand = 1.0f;
            y_expand = 1.0f;
            if( screenWidth > screenHeight )
                y_expand = (float)screenHeight / (float)screenWidth;
            else
                x_expand = (float)screenWidth / (float)screenHeight;
            // Dividing by the factors returns to clip coordinates. This also stretches the added
            // center by the inverse factor before new_center is restored.
            vertices[index++] = (vflat[i].x / x_expand) + new_center.x;
            vertices[index++] = (vflat[i].y / y_expand) + new_center.y;
            vertices[index++] = 0.0f;
        }

        ByteBuffer byteBuf = ByteBuffer.allocateDirect( 4 * 3 * 4 );
        byteBuf.order( ByteOrder.nativeOrder() );
        positionBuffer = byteBuf.asFloatBuffer();
        positionBuffer.put( vertices );
        positionBuffer.position( 0 );
    }
}
