/*
 * Sky geometry for the chart: vectors, rotations and the precession of equatorial coordinates.
 * Equatorial vectors have x toward RA 0h, y toward RA 6h and z toward the north celestial pole,
 * as in ConstellationData. A Rotation (and the Matrix3 made from it) gives the coordinates of a
 * vector in the turned frame: v' = m v, m stored row by row.
 */
package jp.co.norvirel.ReticleVwGL;

public class ReticleModel
{
    public class Vector3
    {
        public float x, y, z;
    }

    public class Matrix3
    {
        public float[] m = new float[9];
    }

    public class Rotation
    {
        public double[] m = new double[9];
    }

    public class Coords
    {
        public double x, y, z;
    }

    // Spherical angles of a direction in degrees: ra 0..360, dec -90..90.
    public class ZoneSlot
    {
        public double ra, dec;
    }

    public Vector3 createVector( float x, float y, float z )
    {
        Vector3 v = new Vector3();
        v.x = x;
        v.y = y;
        v.z = z;
        return v;
    }

    public Vector3 transform( Matrix3 matrix, Vector3 v )
    {
        float[] m = matrix.m;
        return createVector( m[0] * v.x + m[1] * v.y + m[2] * v.z,
                             m[3] * v.x + m[4] * v.y + m[5] * v.z,
                             m[6] * v.x + m[7] * v.y + m[8] * v.z );
    }

    public Matrix3 toMatrix( Rotation rotation )
    {
        Matrix3 matrix = new Matrix3();
        for( int i = 0; i < 9; i++ )
            matrix.m[i] = (float)rotation.m[i];
        return matrix;
    }

    // The rotation that applies b first, then a.
    public Rotation multiply( Rotation a, Rotation b )
    {
        Rotation r = new Rotation();
        for( int row = 0; row < 3; row++ )
            for( int col = 0; col < 3; col++ )
                for( int k = 0; k < 3; k++ )
                    r.m[row * 3 + col] += a.m[row * 3 + k] * b.m[k * 3 + col];
        return r;
    }

    // The frame turned by angle (radians) about axis 0 (x), 1 (y) or 2 (z).
    private Rotation axisRotation( int axis, double angle )
    {
        Rotation r = new Rotation();
        int j = (axis + 1) % 3;
        int k = (axis + 2) % 3;
        r.m[axis * 4] = 1.0;
        r.m[j * 4] = r.m[k * 4] = Math.cos( angle );
        r.m[j * 3 + k] = Math.sin( angle );
        r.m[k * 3 + j] = -Math.sin( angle );
        return r;
    }

    // About the polar axis, which is y in the horizon and chart frames.
    public Rotation hourAngleRotation( double angle )
    {
        return axisRotation( 1, angle );
    }

    // About the east-west axis (x of the horizon frame): tilts the zenith to the pole.
    public Rotation colatitudeRotation( double angle )
    {
        return axisRotation( 0, angle );
    }

    // IAU 1976 precession from the mean equator and equinox of one year to those of another.
    public Rotation precession( double fromYear, double toYear )
    {
        final double T = (fromYear - 2000.0) / 100.0;
        final double t = (toYear - fromYear) / 100.0;
        final double arcsec = Math.PI / 180.0 / 3600.0;
        double speed = 2306.2181 + 1.39656 * T - 0.000139 * T * T;
        double zeta = (speed * t + (0.30188 - 0.000344 * T) * t * t + 0.017998 * t * t * t) * arcsec;
        double z = (speed * t + (1.09468 + 0.000066 * T) * t * t + 0.018203 * t * t * t) * arcsec;
        double theta = ((2004.3109 - 0.85330 * T - 0.000217 * T * T) * t
                        - (0.42665 + 0.000217 * T) * t * t - 0.041833 * t * t * t) * arcsec;
        return multiply( axisRotation( 2, -z ), multiply( axisRotation( 1, theta ), axisRotation( 2, -zeta ) ) );
    }

    public Coords coordsOf( double x, double y, double z )
    {
        Coords c = new Coords();
        c.x = x;
        c.y = y;
        c.z = z;
        return c;
    }

    public Coords rotate( Rotation rotation, Coords c )
    {
        double[] m = rotation.m;
        return coordsOf( m[0] * c.x + m[1] * c.y + m[2] * c.z,
                         m[3] * c.x + m[4] * c.y + m[5] * c.z,
                         m[6] * c.x + m[7] * c.y + m[8] * c.z );
    }

    public ZoneSlot zoneOf( Coords c )
    {
        ZoneSlot slot = new ZoneSlot();
        slot.ra = Math.toDegrees( Math.atan2( c.y, c.x ) );
        if( slot.ra < 0.0 )
            slot.ra += 360.0;
        slot.dec = Math.toDegrees( Math.atan2( c.z, Math.sqrt( c.x * c.x + c.y * c.y ) ) );
        return slot;
    }
}
