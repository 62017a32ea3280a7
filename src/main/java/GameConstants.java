public interface GameConstants {

    // seed table for integerSqrt: floor(16 * sqrt(i))
    int[] SQRT_TABLE = {
        0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61,
        64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89,
        90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109,
        110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126,
        128, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142,
        143, 144, 144, 145, 146, 147, 148, 149, 150, 150, 151, 152, 153, 154, 155, 155,
        156, 157, 158, 159, 160, 160, 161, 162, 163, 163, 164, 165, 166, 167, 167, 168,
        169, 170, 170, 171, 172, 173, 173, 174, 175, 176, 176, 177, 178, 178, 179, 180,
        181, 181, 182, 183, 183, 184, 185, 185, 186, 187, 187, 188, 189, 189, 190, 191,
        192, 192, 193, 193, 194, 195, 195, 196, 197, 197, 198, 199, 199, 200, 201, 201,
        202, 203, 203, 204, 204, 205, 206, 206, 207, 208, 208, 209, 209, 210, 211, 211,
        212, 212, 213, 214, 214, 215, 215, 216, 217, 217, 218, 218, 219, 219, 220, 221,
        221, 222, 222, 223, 224, 224, 225, 225, 226, 226, 227, 227, 228, 229, 229, 230,
        230, 231, 231, 232, 232, 233, 234, 234, 235, 235, 236, 236, 237, 237, 238, 238,
        239, 240, 240, 241, 241, 242, 242, 243, 243, 244, 244, 245, 245, 246, 246, 247,
        247, 248, 248, 249, 249, 250, 250, 251, 251, 252, 252, 253, 253, 254, 254, 255};

    // pockets 0..5 = (-x,+y) (+x,+y) (-x,-y) (+x,-y) (+x,0) (-x,0), 16.16: capture centres (x,y) and mouth aim points
    int[] POCKETS = {
        -118 << 16, 244 << 16, 118 << 16, 244 << 16, -118 << 16, -244 << 16,
        118 << 16, -244 << 16, 124 << 16, 0, -124 << 16, 0};
    int[] POCKET_AIM_X = {-110 << 16, 110 << 16, -110 << 16, 110 << 16, 118 << 16, -118 << 16};
    int[] POCKET_AIM_Y = {236 << 16, 236 << 16, -236 << 16, -236 << 16, 0, 0};

    // AI aim error per difficulty, tenths of a degree
    int[] offsetTable = {30, 15, 5};

    // ball start positions (x,y) in table units, cue ball first; trick layouts one per challenge
    int[] RACK_LAYOUT = {
        0, 160, 0, -118, 7, -131, 14, -144, -21, -157, 7, -157, 0, -170, -28, -170,
        0, -144, -7, -131, -14, -144, -7, -157, 21, -157, 28, -170, -14, -170, 14, -170};
    int[] NINE_BALL_LAYOUT = {
        0, 160, 0, -118, -7, -131, 7, -131, -14, -144, 14, -144, -7, -157, 7, -157, 0, -170, 0, -144};
    int[][] TRICK_LAYOUTS = {
        {-20, 106, 70, 196},
        {-30, -96, 40, -136, 0, -156, 90, -186, 30, -206, -60, -190, -80, -170, -40, -210, 60, -186},
        {10, -116, -40, -166, -70, -196},
        {-60, 0, 40, 0, -10, 16},
        {-80, 0, 0, -16, 0, 16, 60, 0},
        {0, -60, 0, -108, -10, -136}};

    // ball cells (32x32) in cballs.png
    int[] BALL_CROP_X = {0, 32, 64, 96, 0, 32, 64, 96, 0, 32, 64, 96, 0, 32, 64, 96};
    int[] BALL_CROP_Y = {0, 0, 0, 0, 32, 32, 32, 32, 64, 64, 64, 64, 96, 96, 96, 96};
    int[] NINE_CROP_X = {0, 32, 64, 96, 0, 32, 64, 96, 0, 32};
    int[] NINE_CROP_Y = {0, 0, 0, 0, 32, 32, 32, 32, 64, 64};

    // camera shake after a hard break, and aim-guide dots per guide level
    int[] SHAKE_OFFSETS = {2, -2, 1, -1, 1, -1, 0, 0};
    int[] GUIDE_LENGTHS = {8, 6, 4, 2};

    // rectangles (x,y,w,h) in boards.png: arrows up/down/left/right, soft-key plates and extensions, focus marker
    int[] ARROW_RECTS = {200, 0, 16, 10, 216, 0, 16, 10, 200, 10, 10, 16, 210, 10, 10, 16};
    int[] LABEL_RECTS = {0, 68, 80, 16, 80, 68, 80, 16, 160, 68, 40, 16, 200, 68, 40, 16};
    int[] TICKER_RECT = {232, 0, 16, 16};

    // focus marker jiggle after moving the selection up (plain) or down (ALT)
    int[] TICKER_X = {0, 0, 0, 0, 0};
    int[] TICKER_Y = {0, -4, -2, -1, 0};
    int[] TICKER_X_ALT = {0, 0, 0, 0, 0};
    int[] TICKER_Y_ALT = {0, 4, 2, 1, 0};

    // key hints in modes.png: frames {w, h, x pressed} / {w, h, x normal, x pressed}; keys {mask, x, y, w, h}
    int[] HUD_FRAME_A = {60, 34, 64};
    int[] HUD_FRAME_B = {60, 34, 128, 192};
    int[] HUD_KEYS_A = {
        0x2004, 20, 0, 20, 11, 0x8100, 20, 23, 20, 11, 0x10010, 0, 11, 20, 12,
        0x4040, 40, 11, 20, 12, 0x1020, 20, 11, 20, 12};
    int[] HUD_KEYS_B = {
        0x2004, 20, 0, 20, 11, 0x8100, 20, 23, 20, 11, 0x10010, 0, 11, 20, 12,
        0x4040, 40, 11, 20, 12};

    // cash prize per challenge
    int[] CHALLENGE_PRIZES = {500, 1000, 1500, 2000, 2500, 3000};

    // menu rectangles in boards.png: title bar, selected row, unselected row
    int[] menuSprite = {0, 0, 200, 24, 0, 24, 200, 22, 0, 46, 200, 22};
    // buy row highlight: x, y, w, h, arc w, arc h
    int[] buyButtonRect = {2, 2, 196, 18, 8, 8};
    // label positions (x,y) over helpkeys.png
    int[] helpKeyOffsets = {0, 42, 100, 42, 0, 102, 100, 102};

    // name entry keys, 26 deletes
    String[] keyboardKeys = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
        "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "<", "", "", "", "", ""};

    // level of each CPU opponent
    int[] teamRegions = {0, 0, 1, 1, 2, 3};

    // cue mesh
    short[] CUE_POSITIONS = {0, 0, 3, 2, 145, 3, -2, 145, 3};
    short[] CUE_NORMALS = {0, 0, 32767, 0, 0, 32767, 0, 0, 32767};
    short[] CUE_TEXCOORDS = {0, 0, 4096, 0, 2048, 4096};
    int[] CUE_INDICES = {0, 1, 2};
    int[] CUE_STRIPS = {3};
}
