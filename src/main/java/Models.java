/**
 * Holds fixed geometry as parallel arrays: for each of seven flat surfaces (four rails, the table
 * bed, the top-view plan and the room floor) an array of x,y,z positions, matching normals and
 * texture coordinates, an index list and a list of strip lengths. It also holds a 91-entry cosine
 * table scaled by 4096. Each surface here is a single triangle: three vertices, indices 0,1,2 and
 * one strip of length three, so all five arrays of a surface must stay at three vertices.
 */
final class Models {

    // round(4096 * cos(i degrees)), i = 0..90
    static final short[] QUARTER_SINE = {
        4096, 4095, 4094, 4090, 4086, 4080, 4074, 4065, 4056, 4046, 4034, 4021, 4006,
        3991, 3974, 3956, 3937, 3917, 3896, 3873, 3849, 3824, 3798, 3770, 3742, 3712,
        3681, 3650, 3617, 3582, 3547, 3511, 3474, 3435, 3396, 3355, 3314, 3271, 3228,
        3183, 3138, 3091, 3044, 2996, 2946, 2896, 2845, 2793, 2741, 2687, 2633, 2578,
        2522, 2465, 2408, 2349, 2290, 2231, 2171, 2110, 2048, 1986, 1923, 1860, 1796,
        1731, 1666, 1600, 1534, 1468, 1401, 1334, 1266, 1198, 1129, 1060, 991, 921,
        852, 782, 711, 641, 570, 499, 428, 357, 286, 214, 143, 71, 0};

    // rail on table +x (model -x)
    static final short[] SIDE_A_POSITIONS = {-115, -222, 8, -115, 222, 8, -140, 0, 8};
    /**
     * Each normal is the unit +z vector at signed 16-bit scale, with 32767 standing for 1.0; the
     * three positions run counter-clockwise seen from +z, since (v1-v0)×(v2-v0) =
     * (0,444)×(-25,222) gives z = +11100.
     */
    static final short[] SIDE_A_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    /**
     * One u,v pair per vertex on a 0..4096 range: the first two vertices lie at the ends of the
     * v=0 edge and the third at half width (2048) on the far edge.
     */
    static final short[] SIDE_A_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] SIDE_A_INDICES = {0, 1, 2};
    /**
     * The strip lengths add up to the index count, 3 here.
     */
    static final int[] SIDE_A_STRIPS = {3};

    // rail on table +y
    static final short[] SIDE_B_POSITIONS = {98, 243, 8, 0, 268, 8, -98, 243, 8};
    /**
     * The winding is counter-clockwise from +z here too: (-98,25)×(-196,0) gives +4900.
     */
    static final short[] SIDE_B_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    static final short[] SIDE_B_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] SIDE_B_INDICES = {0, 1, 2};
    static final int[] SIDE_B_STRIPS = {3};

    // rail on table -y
    static final short[] SIDE_C_POSITIONS = {-98, -243, 8, 0, -268, 8, 98, -243, 8};
    static final short[] SIDE_C_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    static final short[] SIDE_C_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] SIDE_C_INDICES = {0, 1, 2};
    static final int[] SIDE_C_STRIPS = {3};

    // rail on table -x (model +x)
    static final short[] SIDE_D_POSITIONS = {115, 222, 8, 115, -222, 8, 140, 0, 8};
    static final short[] SIDE_D_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    static final short[] SIDE_D_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] SIDE_D_INDICES = {0, 1, 2};
    static final int[] SIDE_D_STRIPS = {3};

    // table bed
    static final short[] TABLE_POSITIONS = {-115, -243, 0, 115, -243, 0, 0, 243, 0};
    /**
     * The bed lies at z=0, while the rail triangles sit at z=8.
     */
    static final short[] TABLE_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    static final short[] TABLE_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] TABLE_INDICES = {0, 1, 2};
    static final int[] TABLE_STRIPS = {3};

    // top-view plan
    static final short[] PLAN_POSITIONS = {-140, -268, 0, 140, -268, 0, 0, 268, 0};
    static final short[] PLAN_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    static final short[] PLAN_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] PLAN_INDICES = {0, 1, 2};
    static final int[] PLAN_STRIPS = {3};

    // room floor
    static final short[] ROOM_POSITIONS = {-1100, -1100, -60, 1100, -1100, -60, 0, 1100, -60};
    /**
     * The floor is at z=-60, below the bed, and spans ±1100.
     */
    static final short[] ROOM_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    static final short[] ROOM_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    static final int[] ROOM_INDICES = {0, 1, 2};
    static final int[] ROOM_STRIPS = {3};
}
