/*
 * Declares named int constants and nothing else. Eleven nested final classes group them by kind;
 * ten hold constants and Reserved holds none. There are no methods, instance fields or mutable
 * state, so no call order matters. Each group sits in its own block of 65536 values, and the
 * blocks are stacked one after another from drawablea at 2130837504 up to menuB at 2131427328.
 * Integer-dividing any constant by 65536 gives one number per group: 32514 for drawables, then
 * layouts, anims, bools, colors, dimens, strings, styles and view ids, up to 32523 for menus.
 */
package cn.teltaren.coolschool;

/**
 * Callers reach the constants as ResourceIds.ColorIds.colora and never need an instance. Each
 * field is static final with a literal initializer, so it is a compile-time constant. javac copies
 * the number into every class that reads it, which means a changed value here reaches those
 * classes only after they are recompiled. These constants may also serve as switch case labels.
 * Because each group's values stay far below the next block start, constants from different groups
 * never collide, so one switch may mix groups without a duplicate-label error.
 */
public final class ResourceIds {

    /**
     * Six values run from 2130968576 through 2130968581 in declaration order. animA is the block
     * start and each later name is one higher, so animD = 2130968576 + 3 = 2130968579. The next
     * unused value in this block is 2130968582.
     */
    public static final class AnimIds {
        public static final int animA = 2130968576;
        public static final int animB = 2130968577;
        public static final int animC = 2130968578;
        public static final int animD = 2130968579;
        public static final int animE = 2130968580;
        public static final int animF = 2130968581;
    }

    /**
     * Two consecutive values start the block directly above the anim block. boolA = 2130968576 +
     * 65536 = 2131034112, and boolB is one more.
     */
    public static final class BoolIds {
        public static final int boolA = 2131034112;
        public static final int boolB = 2131034113;
    }

    /**
     * Eighteen names fill 2131099648 through 2131099665, each offset 0 to 17 used once.
     * Declaration order does not follow value order: colorf is offset 0, coloro 1, colora 2 and
     * colorl 17. A color's value therefore cannot be worked out from its letter and must be read
     * from its own line.
     */
    public static final class ColorIds {
        public static final int colora = 2131099650;
        public static final int colorb = 2131099658;
        public static final int colorc = 2131099660;
        public static final int colord = 2131099661;
        public static final int colore = 2131099657;
        /**
         * Lowest color value and the block start: 2131034112 + 65536 = 2131099648.
         */
        public static final int colorf = 2131099648;
        public static final int colorg = 2131099659;
        public static final int colorh = 2131099654;
        public static final int colori = 2131099653;
        public static final int colorj = 2131099655;
        /**
         * colork and colorl close the group at offsets 16 and 17, so 2131099666 is the first
         * unused value in this block.
         */
        public static final int colork = 2131099664;
        public static final int colorl = 2131099665;
        public static final int colorm = 2131099652;
        public static final int colorn = 2131099651;
        public static final int coloro = 2131099649;
        public static final int colorp = 2131099656;
        public static final int colorq = 2131099663;
        public static final int colorr = 2131099662;
    }

    /**
     * Thirty names fill 2131165184 through 2131165213: four capitals and twenty-six lowercase
     * letters, each offset 0 to 29 used once. The order is irregular: dimenz is offset 0, dimenA
     * 1, dimenn 2, dimenm 3, and dimena is the top at 29.
     */
    public static final class DimenIds {
        public static final int dimenA = 2131165185;
        public static final int dimenB = 2131165197;
        public static final int dimenC = 2131165191;
        public static final int dimenD = 2131165196;
        /**
         * Highest dimen value: 2131165184 + 29 = 2131165213.
         */
        public static final int dimena = 2131165213;
        public static final int dimenb = 2131165202;
        public static final int dimenc = 2131165201;
        public static final int dimend = 2131165193;
        public static final int dimene = 2131165194;
        public static final int dimenf = 2131165198;
        public static final int dimeng = 2131165199;
        public static final int dimenh = 2131165200;
        public static final int dimeni = 2131165188;
        public static final int dimenj = 2131165195;
        public static final int dimenk = 2131165190;
        public static final int dimenl = 2131165189;
        public static final int dimenm = 2131165187;
        public static final int dimenn = 2131165186;
        public static final int dimeno = 2131165192;
        public static final int dimenp = 2131165211;
        public static final int dimenq = 2131165210;
        public static final int dimenr = 2131165212;
        public static final int dimens = 2131165209;
        public static final int diment = 2131165207;
        public static final int dimenu = 2131165208;
        public static final int dimenv = 2131165206;
        public static final int dimenw = 2131165205;
        public static final int dimenx = 2131165204;
        public static final int dimeny = 2131165203;
        /**
         * Lowest dimen value and the block start, 65536 above the color block start of 2131099648.
         */
        public static final int dimenz = 2131165184;
    }

    /**
     * 130 names fill 2130837504 through 2130837633, each offset 0 to 129 used once. Values follow
     * a different order from the source: the lowercase single letters take offsets 0 to 25, then
     * the capitals 26 to 51, aa..az 52 to 77, aA..aZ 78 to 103, and ba..bz 104 to 129. For
     * example, drawableA = 2130837504 + 26 = 2130837530 and drawableaA = 2130837504 + 78 =
     * 2130837582.
     */
    public static final class DrawableIds {
        public static final int drawableA = 2130837530;
        public static final int drawableB = 2130837531;
        public static final int drawableC = 2130837532;
        public static final int drawableD = 2130837533;
        public static final int drawableE = 2130837534;
        public static final int drawableF = 2130837535;
        public static final int drawableG = 2130837536;
        public static final int drawableH = 2130837537;
        public static final int drawableI = 2130837538;
        public static final int drawableJ = 2130837539;
        public static final int drawableK = 2130837540;
        public static final int drawableL = 2130837541;
        public static final int drawableM = 2130837542;
        public static final int drawableN = 2130837543;
        public static final int drawableO = 2130837544;
        public static final int drawableP = 2130837545;
        public static final int drawableQ = 2130837546;
        public static final int drawableR = 2130837547;
        public static final int drawableS = 2130837548;
        public static final int drawableT = 2130837549;
        public static final int drawableU = 2130837550;
        public static final int drawableV = 2130837551;
        public static final int drawableW = 2130837552;
        public static final int drawableX = 2130837553;
        public static final int drawableY = 2130837554;
        public static final int drawableZ = 2130837555;
        /**
         * Lowest value in the whole file. Every other group's block start is this number plus a
         * whole multiple of 65536: layouta adds 65536 once, and menuB adds 9 × 65536 = 589824 to
         * reach 2131427328.
         */
        public static final int drawablea = 2130837504;
        /**
         * Offset 78, the first of the aA..aZ run, which follows the 26 values of aa..az (52 to
         * 77).
         */
        public static final int drawableaA = 2130837582;
        public static final int drawableaB = 2130837583;
        public static final int drawableaC = 2130837584;
        public static final int drawableaD = 2130837585;
        public static final int drawableaE = 2130837586;
        public static final int drawableaF = 2130837587;
        public static final int drawableaG = 2130837588;
        public static final int drawableaH = 2130837589;
        public static final int drawableaI = 2130837590;
        public static final int drawableaJ = 2130837591;
        public static final int drawableaK = 2130837592;
        public static final int drawableaL = 2130837593;
        public static final int drawableaM = 2130837594;
        public static final int drawableaN = 2130837595;
        public static final int drawableaO = 2130837596;
        public static final int drawableaP = 2130837597;
        public static final int drawableaQ = 2130837598;
        public static final int drawableaR = 2130837599;
        public static final int drawableaS = 2130837600;
        public static final int drawableaT = 2130837601;
        public static final int drawableaU = 2130837602;
        public static final int drawableaV = 2130837603;
        public static final int drawableaW = 2130837604;
        public static final int drawableaX = 2130837605;
        public static final int drawableaY = 2130837606;
        public static final int drawableaZ = 2130837607;
        /**
         * Offset 52: the aa..az run starts right after drawableZ at offset 51, even though it is
         * declared after the aA..aZ names.
         */
        public static final int drawableaa = 2130837556;
        public static final int drawableab = 2130837557;
        public static final int drawableac = 2130837558;
        public static final int drawablead = 2130837559;
        public static final int drawableae = 2130837560;
        public static final int drawableaf = 2130837561;
        public static final int drawableag = 2130837562;
        public static final int drawableah = 2130837563;
        public static final int drawableai = 2130837564;
        public static final int drawableaj = 2130837565;
        public static final int drawableak = 2130837566;
        public static final int drawableal = 2130837567;
        public static final int drawableam = 2130837568;
        public static final int drawablean = 2130837569;
        public static final int drawableao = 2130837570;
        public static final int drawableap = 2130837571;
        public static final int drawableaq = 2130837572;
        public static final int drawablear = 2130837573;
        public static final int drawableas = 2130837574;
        public static final int drawableat = 2130837575;
        public static final int drawableau = 2130837576;
        public static final int drawableav = 2130837577;
        public static final int drawableaw = 2130837578;
        public static final int drawableax = 2130837579;
        public static final int drawableay = 2130837580;
        public static final int drawableaz = 2130837581;
        public static final int drawableb = 2130837505;
        public static final int drawableba = 2130837608;
        public static final int drawablebb = 2130837609;
        public static final int drawablebc = 2130837610;
        public static final int drawablebd = 2130837611;
        public static final int drawablebe = 2130837612;
        public static final int drawablebf = 2130837613;
        public static final int drawablebg = 2130837614;
        public static final int drawablebh = 2130837615;
        public static final int drawablebi = 2130837616;
        public static final int drawablebj = 2130837617;
        public static final int drawablebk = 2130837618;
        public static final int drawablebl = 2130837619;
        public static final int drawablebm = 2130837620;
        public static final int drawablebn = 2130837621;
        public static final int drawablebo = 2130837622;
        public static final int drawablebp = 2130837623;
        public static final int drawablebq = 2130837624;
        public static final int drawablebr = 2130837625;
        public static final int drawablebs = 2130837626;
        public static final int drawablebt = 2130837627;
        public static final int drawablebu = 2130837628;
        public static final int drawablebv = 2130837629;
        public static final int drawablebw = 2130837630;
        public static final int drawablebx = 2130837631;
        public static final int drawableby = 2130837632;
        /**
         * Highest drawable value at offset 129, with 2130837504 + 129 = 2130837633. This is still
         * far below the layout block at 2130903040.
         */
        public static final int drawablebz = 2130837633;
        public static final int drawablec = 2130837506;
        public static final int drawabled = 2130837507;
        public static final int drawablee = 2130837508;
        public static final int drawablef = 2130837509;
        public static final int drawableg = 2130837510;
        public static final int drawableh = 2130837511;
        public static final int drawablei = 2130837512;
        public static final int drawablej = 2130837513;
        public static final int drawablek = 2130837514;
        public static final int drawablel = 2130837515;
        public static final int drawablem = 2130837516;
        public static final int drawablen = 2130837517;
        public static final int drawableo = 2130837518;
        public static final int drawablep = 2130837519;
        public static final int drawableq = 2130837520;
        public static final int drawabler = 2130837521;
        public static final int drawables = 2130837522;
        public static final int drawablet = 2130837523;
        public static final int drawableu = 2130837524;
        public static final int drawablev = 2130837525;
        public static final int drawablew = 2130837526;
        public static final int drawablex = 2130837527;
        public static final int drawabley = 2130837528;
        public static final int drawablez = 2130837529;
    }

    /**
     * Seventy-five names fill 2130903040 through 2130903114, each offset 0 to 74 used once, in the
     * same pattern as the drawables. layouta..layoutz take offsets 0 to 25, layoutA..layoutZ 26 to
     * 51, and layoutaa..layoutaw 52 to 74. For example, layoutA = 2130903040 + 26 = 2130903066.
     */
    public static final class LayoutIds {
        public static final int layoutA = 2130903066;
        public static final int layoutB = 2130903067;
        public static final int layoutC = 2130903068;
        public static final int layoutD = 2130903069;
        public static final int layoutE = 2130903070;
        public static final int layoutF = 2130903071;
        public static final int layoutG = 2130903072;
        public static final int layoutH = 2130903073;
        public static final int layoutI = 2130903074;
        public static final int layoutJ = 2130903075;
        public static final int layoutK = 2130903076;
        public static final int layoutL = 2130903077;
        public static final int layoutM = 2130903078;
        public static final int layoutN = 2130903079;
        public static final int layoutO = 2130903080;
        public static final int layoutP = 2130903081;
        public static final int layoutQ = 2130903082;
        public static final int layoutR = 2130903083;
        public static final int layoutS = 2130903084;
        public static final int layoutT = 2130903085;
        public static final int layoutU = 2130903086;
        public static final int layoutV = 2130903087;
        public static final int layoutW = 2130903088;
        public static final int layoutX = 2130903089;
        public static final int layoutY = 2130903090;
        public static final int layoutZ = 2130903091;
        /**
         * Block start for layouts: 65536 above drawablea and 65536 below animA.
         */
        public static final int layouta = 2130903040;
        public static final int layoutaa = 2130903092;
        public static final int layoutab = 2130903093;
        public static final int layoutac = 2130903094;
        public static final int layoutad = 2130903095;
        public static final int layoutae = 2130903096;
        public static final int layoutaf = 2130903097;
        public static final int layoutag = 2130903098;
        public static final int layoutah = 2130903099;
        public static final int layoutai = 2130903100;
        public static final int layoutaj = 2130903101;
        public static final int layoutak = 2130903102;
        public static final int layoutal = 2130903103;
        public static final int layoutam = 2130903104;
        public static final int layoutan = 2130903105;
        public static final int layoutao = 2130903106;
        public static final int layoutap = 2130903107;
        public static final int layoutaq = 2130903108;
        public static final int layoutar = 2130903109;
        public static final int layoutas = 2130903110;
        public static final int layoutat = 2130903111;
        public static final int layoutau = 2130903112;
        public static final int layoutav = 2130903113;
        /**
         * Highest layout value, offset 74. It is the twenty-third name of the aa run, so 52 + 22 =
         * 74.
         */
        public static final int layoutaw = 2130903114;
        public static final int layoutb = 2130903041;
        public static final int layoutc = 2130903042;
        public static final int layoutd = 2130903043;
        public static final int layoute = 2130903044;
        public static final int layoutf = 2130903045;
        public static final int layoutg = 2130903046;
        public static final int layouth = 2130903047;
        public static final int layouti = 2130903048;
        public static final int layoutj = 2130903049;
        public static final int layoutk = 2130903050;
        public static final int layoutl = 2130903051;
        public static final int layoutm = 2130903052;
        public static final int layoutn = 2130903053;
        public static final int layouto = 2130903054;
        public static final int layoutp = 2130903055;
        public static final int layoutq = 2130903056;
        public static final int layoutr = 2130903057;
        public static final int layouts = 2130903058;
        public static final int layoutt = 2130903059;
        public static final int layoutu = 2130903060;
        public static final int layoutv = 2130903061;
        public static final int layoutw = 2130903062;
        public static final int layoutx = 2130903063;
        public static final int layouty = 2130903064;
        public static final int layoutz = 2130903065;
    }

    /**
     * Sixteen names fill 2131427328 through 2131427343, each offset 0 to 15 used once, in
     * scrambled order. menuB is offset 0, menuC 1, menuA 2 and menuE 13, while menuO and menuP
     * close the range at 14 and 15. This block is the highest in the file, one block above the
     * single view id.
     */
    public static final class MenuIds {
        public static final int menuA = 2131427330;
        /**
         * Lowest menu value and the block start: 2131361792 + 65536 = 2131427328.
         */
        public static final int menuB = 2131427328;
        public static final int menuC = 2131427329;
        public static final int menuD = 2131427333;
        public static final int menuE = 2131427341;
        public static final int menuF = 2131427338;
        public static final int menuG = 2131427331;
        public static final int menuH = 2131427335;
        public static final int menuI = 2131427332;
        public static final int menuJ = 2131427339;
        public static final int menuK = 2131427336;
        public static final int menuL = 2131427340;
        public static final int menuM = 2131427337;
        public static final int menuN = 2131427334;
        public static final int menuO = 2131427342;
        /**
         * Highest value in the whole file, 2131427328 + 15 = 2131427343, still well under
         * Integer.MAX_VALUE.
         */
        public static final int menuP = 2131427343;
    }

    /**
     * Declares no constants, so nothing can be read through it.
     */
    public static final class Reserved {
    }

    /**
     * 331 names are declared here. The lowest value is stringv = 2131230720 and the highest is
     * stringfp = 2131231050, offsets 0 to 330, which is 331 slots counting both ends. Name order
     * says nothing about value: stringA is offset 206 while stringa is offset 14. Two names
     * sharing a value would still compile, and the clash would only surface as a duplicate label
     * if both appeared in one switch.
     */
    public static final class StringIds {
        public static final int stringA = 2131230926;
        public static final int stringB = 2131231030;
        public static final int stringC = 2131230904;
        public static final int stringD = 2131230797;
        public static final int stringE = 2131230737;
        public static final int stringF = 2131231028;
        public static final int stringG = 2131230900;
        public static final int stringH = 2131230808;
        public static final int stringI = 2131230905;
        public static final int stringJ = 2131230800;
        public static final int stringK = 2131230798;
        public static final int stringL = 2131230809;
        public static final int stringM = 2131231027;
        public static final int stringN = 2131230807;
        public static final int stringO = 2131230799;
        public static final int stringP = 2131230796;
        public static final int stringQ = 2131230805;
        public static final int stringR = 2131231026;
        public static final int stringS = 2131231036;
        public static final int stringT = 2131230767;
        public static final int stringU = 2131230766;
        public static final int stringV = 2131230894;
        public static final int stringW = 2131230754;
        public static final int stringX = 2131230924;
        public static final int stringY = 2131230851;
        public static final int stringZ = 2131230875;
        public static final int stringa = 2131230734;
        public static final int stringaA = 2131230985;
        public static final int stringaB = 2131230906;
        public static final int stringaC = 2131230939;
        public static final int stringaD = 2131230937;
        public static final int stringaE = 2131230780;
        public static final int stringaF = 2131230778;
        public static final int stringaG = 2131230776;
        public static final int stringaH = 2131230870;
        public static final int stringaI = 2131230750;
        public static final int stringaJ = 2131230916;
        public static final int stringaK = 2131230850;
        public static final int stringaL = 2131230866;
        public static final int stringaM = 2131230915;
        public static final int stringaN = 2131230732;
        public static final int stringaO = 2131230773;
        public static final int stringaP = 2131230977;
        public static final int stringaQ = 2131230853;
        public static final int stringaR = 2131230854;
        public static final int stringaS = 2131230764;
        public static final int stringaT = 2131230749;
        public static final int stringaU = 2131230882;
        public static final int stringaV = 2131230889;
        public static final int stringaW = 2131230979;
        public static final int stringaX = 2131231001;
        public static final int stringaY = 2131230972;
        public static final int stringaZ = 2131231038;
        public static final int stringaa = 2131230789;
        public static final int stringab = 2131230844;
        public static final int stringac = 2131230757;
        public static final int stringad = 2131230970;
        public static final int stringae = 2131230871;
        public static final int stringaf = 2131230765;
        public static final int stringag = 2131230747;
        public static final int stringah = 2131230769;
        public static final int stringai = 2131231039;
        public static final int stringaj = 2131230965;
        public static final int stringak = 2131230966;
        /**
         * stringal, stringam and stringan take offsets 1, 2 and 3, and stringar and stringas
         * follow at 4 and 5. This is one of the few runs where declaration order matches value
         * order.
         */
        public static final int stringal = 2131230721;
        public static final int stringam = 2131230722;
        public static final int stringan = 2131230723;
        public static final int stringao = 2131231015;
        public static final int stringap = 2131231034;
        public static final int stringaq = 2131230997;
        public static final int stringar = 2131230724;
        public static final int stringas = 2131230725;
        public static final int stringat = 2131230761;
        public static final int stringau = 2131230995;
        public static final int stringav = 2131230994;
        public static final int stringaw = 2131230996;
        public static final int stringax = 2131230934;
        public static final int stringay = 2131230748;
        public static final int stringaz = 2131230984;
        public static final int stringb = 2131231003;
        public static final int stringbA = 2131230822;
        public static final int stringbB = 2131230752;
        public static final int stringbC = 2131230931;
        public static final int stringbD = 2131231016;
        public static final int stringbE = 2131231017;
        public static final int stringbF = 2131231019;
        public static final int stringbG = 2131231020;
        public static final int stringbH = 2131231022;
        public static final int stringbI = 2131230952;
        public static final int stringbJ = 2131231009;
        public static final int stringbK = 2131230933;
        public static final int stringbL = 2131230941;
        public static final int stringbM = 2131230943;
        public static final int stringbN = 2131231011;
        public static final int stringbO = 2131231013;
        public static final int stringbP = 2131231014;
        public static final int stringbQ = 2131230998;
        public static final int stringbR = 2131230961;
        public static final int stringbS = 2131230964;
        public static final int stringbT = 2131231041;
        public static final int stringbU = 2131230843;
        public static final int stringbV = 2131230955;
        public static final int stringbW = 2131230956;
        public static final int stringbX = 2131230957;
        public static final int stringbY = 2131230946;
        public static final int stringbZ = 2131230790;
        public static final int stringba = 2131230990;
        public static final int stringbb = 2131231024;
        public static final int stringbc = 2131230948;
        public static final int stringbd = 2131230852;
        public static final int stringbe = 2131230927;
        public static final int stringbf = 2131230901;
        public static final int stringbg = 2131230944;
        public static final int stringbh = 2131230877;
        public static final int stringbi = 2131231021;
        public static final int stringbj = 2131230932;
        public static final int stringbk = 2131230991;
        public static final int stringbl = 2131230992;
        public static final int stringbm = 2131231018;
        public static final int stringbn = 2131231012;
        public static final int stringbo = 2131230883;
        public static final int stringbp = 2131230726;
        public static final int stringbq = 2131230945;
        public static final int stringbr = 2131230806;
        public static final int stringbs = 2131230788;
        public static final int stringbt = 2131230811;
        public static final int stringbu = 2131230817;
        public static final int stringbv = 2131230782;
        public static final int stringbw = 2131230777;
        public static final int stringbx = 2131230929;
        public static final int stringby = 2131230942;
        public static final int stringbz = 2131230823;
        public static final int stringc = 2131231004;
        public static final int stringcA = 2131230886;
        public static final int stringcB = 2131230812;
        public static final int stringcC = 2131230919;
        public static final int stringcD = 2131230827;
        public static final int stringcE = 2131230887;
        public static final int stringcF = 2131230922;
        public static final int stringcG = 2131230847;
        public static final int stringcH = 2131230768;
        public static final int stringcI = 2131231033;
        public static final int stringcJ = 2131231032;
        public static final int stringcK = 2131231025;
        public static final int stringcL = 2131230975;
        public static final int stringcM = 2131230974;
        public static final int stringcN = 2131230983;
        public static final int stringcO = 2131231010;
        public static final int stringcP = 2131230760;
        public static final int stringcQ = 2131230848;
        public static final int stringcR = 2131230738;
        public static final int stringcS = 2131230846;
        public static final int stringcT = 2131230878;
        public static final int stringcU = 2131230873;
        public static final int stringcV = 2131230753;
        public static final int stringcW = 2131230845;
        public static final int stringcX = 2131231023;
        public static final int stringcY = 2131230980;
        public static final int stringcZ = 2131230981;
        public static final int stringca = 2131230793;
        public static final int stringcb = 2131230795;
        public static final int stringcc = 2131230792;
        public static final int stringcd = 2131230794;
        public static final int stringce = 2131230791;
        public static final int stringcf = 2131230921;
        public static final int stringcg = 2131230936;
        public static final int stringch = 2131230804;
        public static final int stringci = 2131230741;
        public static final int stringcj = 2131230786;
        public static final int stringck = 2131230918;
        public static final int stringcl = 2131230874;
        public static final int stringcm = 2131230940;
        public static final int stringcn = 2131230938;
        public static final int stringco = 2131230758;
        public static final int stringcp = 2131230740;
        public static final int stringcq = 2131230865;
        public static final int stringcr = 2131230864;
        public static final int stringcs = 2131230863;
        public static final int stringct = 2131230841;
        public static final int stringcu = 2131230842;
        public static final int stringcv = 2131230876;
        public static final int stringcw = 2131230967;
        public static final int stringcx = 2131230920;
        public static final int stringcy = 2131230736;
        public static final int stringcz = 2131230950;
        public static final int stringd = 2131230868;
        public static final int stringdA = 2131230872;
        public static final int stringdB = 2131230935;
        public static final int stringdC = 2131231031;
        public static final int stringdD = 2131230891;
        public static final int stringdE = 2131230735;
        public static final int stringdF = 2131231037;
        public static final int stringdG = 2131230947;
        public static final int stringdH = 2131230914;
        public static final int stringdI = 2131230912;
        public static final int stringdJ = 2131230913;
        public static final int stringdK = 2131230858;
        public static final int stringdL = 2131230971;
        public static final int stringdM = 2131230989;
        public static final int stringdN = 2131230911;
        public static final int stringdO = 2131230910;
        public static final int stringdP = 2131230739;
        public static final int stringdQ = 2131230763;
        public static final int stringdR = 2131230743;
        public static final int stringdS = 2131230756;
        public static final int stringdT = 2131230879;
        public static final int stringdU = 2131230880;
        public static final int stringdV = 2131230810;
        public static final int stringdW = 2131230953;
        public static final int stringdX = 2131231008;
        public static final int stringdY = 2131230954;
        public static final int stringdZ = 2131230759;
        public static final int stringda = 2131230973;
        public static final int stringdb = 2131230727;
        public static final int stringdc = 2131230745;
        public static final int stringdd = 2131230742;
        public static final int stringde = 2131230744;
        public static final int stringdf = 2131230999;
        public static final int stringdg = 2131230771;
        public static final int stringdh = 2131230828;
        public static final int stringdi = 2131230826;
        public static final int stringdj = 2131230728;
        public static final int stringdk = 2131230729;
        public static final int stringdl = 2131230784;
        public static final int stringdm = 2131230779;
        public static final int stringdn = 2131230813;
        public static final int stringdo_ = 2131230855;
        public static final int stringdp = 2131230856;
        public static final int stringdq = 2131230859;
        public static final int stringdr = 2131230857;
        public static final int stringds = 2131230982;
        public static final int stringdt = 2131230895;
        public static final int stringdu = 2131230820;
        public static final int stringdv = 2131230730;
        public static final int stringdw = 2131230731;
        public static final int stringdx = 2131230821;
        public static final int stringdy = 2131231035;
        public static final int stringdz = 2131230867;
        public static final int stringe = 2131230885;
        public static final int stringeA = 2131230816;
        public static final int stringeB = 2131230802;
        public static final int stringeC = 2131230803;
        public static final int stringeD = 2131230815;
        public static final int stringeE = 2131230814;
        public static final int stringeF = 2131230818;
        public static final int stringeG = 2131230819;
        public static final int stringeH = 2131230801;
        public static final int stringeI = 2131230787;
        public static final int stringeJ = 2131230923;
        public static final int stringeK = 2131230849;
        public static final int stringeL = 2131230968;
        public static final int stringeM = 2131230969;
        public static final int stringeN = 2131230774;
        public static final int stringeO = 2131230978;
        public static final int stringeP = 2131230902;
        public static final int stringeQ = 2131230890;
        public static final int stringeR = 2131231029;
        public static final int stringeS = 2131230930;
        public static final int stringeT = 2131230825;
        public static final int stringeU = 2131231005;
        public static final int stringeV = 2131230951;
        public static final int stringeW = 2131230963;
        public static final int stringeX = 2131230949;
        public static final int stringeY = 2131231006;
        public static final int stringeZ = 2131230898;
        public static final int stringea = 2131231007;
        public static final int stringeb = 2131230829;
        /**
         * The names stringeb through stringem all fall in offsets 109 to 120, but shuffled:
         * stringeb is 109, stringek 110 and stringef 120.
         */
        public static final int stringec = 2131230833;
        public static final int stringed = 2131230834;
        public static final int stringee = 2131230835;
        public static final int stringef = 2131230840;
        public static final int stringeg = 2131230838;
        public static final int stringeh = 2131230837;
        public static final int stringei = 2131230836;
        public static final int stringej = 2131230839;
        public static final int stringek = 2131230830;
        public static final int stringel = 2131230831;
        public static final int stringem = 2131230832;
        public static final int stringen = 2131231040;
        public static final int stringeo = 2131230903;
        public static final int stringep = 2131230881;
        public static final int stringeq = 2131230884;
        public static final int stringer = 2131230899;
        public static final int stringes = 2131230896;
        public static final int stringet = 2131230958;
        public static final int stringeu = 2131230897;
        public static final int stringev = 2131230755;
        public static final int stringew = 2131230751;
        public static final int stringex = 2131230925;
        public static final int stringey = 2131230762;
        public static final int stringez = 2131230917;
        public static final int stringf = 2131230988;
        public static final int stringfa = 2131230824;
        public static final int stringfb = 2131230962;
        public static final int stringfc = 2131230960;
        public static final int stringfd = 2131230860;
        public static final int stringfe = 2131230861;
        public static final int stringff = 2131230733;
        public static final int stringfg = 2131230909;
        public static final int stringfh = 2131230907;
        public static final int stringfi = 2131230908;
        /**
         * stringfj through stringfr hold the top nine offsets, 322 to 330, in shuffled order:
         * stringfj 322, stringfl 323, stringfk 324 and stringfp 330.
         */
        public static final int stringfj = 2131231042;
        public static final int stringfk = 2131231044;
        public static final int stringfl = 2131231043;
        public static final int stringfm = 2131231049;
        public static final int stringfn = 2131231045;
        public static final int stringfo = 2131231047;
        /**
         * Highest string value: 2131230720 + 330 = 2131231050.
         */
        public static final int stringfp = 2131231050;
        public static final int stringfq = 2131231046;
        public static final int stringfr = 2131231048;
        public static final int stringfs = 2131230862;
        public static final int stringg = 2131230987;
        public static final int stringh = 2131230986;
        public static final int stringi = 2131230993;
        public static final int stringj = 2131231002;
        public static final int stringk = 2131231000;
        public static final int stringl = 2131230959;
        public static final int stringm = 2131230928;
        public static final int stringn = 2131230746;
        public static final int stringo = 2131230976;
        public static final int stringp = 2131230893;
        public static final int stringq = 2131230892;
        public static final int stringr = 2131230772;
        public static final int strings = 2131230775;
        public static final int stringt = 2131230869;
        public static final int stringu = 2131230770;
        /**
         * Lowest string value and the block start: 2131165184 + 65536 = 2131230720. Strings
         * therefore sit directly above dimens.
         */
        public static final int stringv = 2131230720;
        public static final int stringw = 2131230888;
        public static final int stringx = 2131230785;
        public static final int stringy = 2131230783;
        public static final int stringz = 2131230781;
    }

    /**
     * Fifty-three names fill 2131296256 through 2131296308, each offset 0 to 52 used once. stylei
     * and stylej take 0 and 1, styleS and styleT take 2 and 3, styleaa is 50, and styleV and
     * styleW close the range at 51 and 52. A style's value therefore cannot be found from its
     * position in this list.
     */
    public static final class StyleIds {
        public static final int styleA = 2131296289;
        public static final int styleB = 2131296290;
        public static final int styleC = 2131296282;
        public static final int styleD = 2131296276;
        public static final int styleE = 2131296281;
        public static final int styleF = 2131296294;
        public static final int styleG = 2131296278;
        public static final int styleH = 2131296265;
        public static final int styleI = 2131296273;
        public static final int styleJ = 2131296292;
        public static final int styleK = 2131296284;
        public static final int styleL = 2131296277;
        public static final int styleM = 2131296262;
        public static final int styleN = 2131296264;
        public static final int styleO = 2131296297;
        public static final int styleP = 2131296283;
        public static final int styleQ = 2131296275;
        public static final int styleR = 2131296302;
        public static final int styleS = 2131296258;
        public static final int styleT = 2131296259;
        public static final int styleU = 2131296301;
        public static final int styleV = 2131296307;
        /**
         * Highest style value: 2131296256 + 52 = 2131296308.
         */
        public static final int styleW = 2131296308;
        public static final int styleX = 2131296305;
        public static final int styleY = 2131296303;
        public static final int styleZ = 2131296304;
        public static final int stylea = 2131296272;
        public static final int styleaa = 2131296306;
        public static final int styleb = 2131296268;
        public static final int stylec = 2131296300;
        public static final int styled = 2131296298;
        public static final int stylee = 2131296299;
        public static final int stylef = 2131296288;
        public static final int styleg = 2131296296;
        public static final int styleh = 2131296295;
        /**
         * Lowest style value and the block start: 2131230720 + 65536 = 2131296256.
         */
        public static final int stylei = 2131296256;
        public static final int stylej = 2131296257;
        public static final int stylek = 2131296261;
        public static final int stylel = 2131296269;
        public static final int stylem = 2131296260;
        public static final int stylen = 2131296280;
        public static final int styleo = 2131296286;
        public static final int stylep = 2131296263;
        public static final int styleq = 2131296267;
        public static final int styler = 2131296266;
        public static final int styles = 2131296270;
        public static final int stylet = 2131296285;
        public static final int styleu = 2131296287;
        public static final int stylev = 2131296279;
        public static final int stylew = 2131296271;
        public static final int stylex = 2131296274;
        public static final int styley = 2131296293;
        public static final int stylez = 2131296291;
    }

    /**
     * Holds a single constant, which alone occupies the block between styles and menus.
     */
    public static final class ViewIds {
        /**
         * 2131361792 is exactly 65536 above stylei and 65536 below menuB. No other constant in
         * this file shares its block, so it cannot equal any of them.
         */
        public static final int idA = 2131361792;
    }
}
