/*
 * Holds a fixed table of sky constellations and a flat list of line endpoint ids, both built as
 * instance fields when a ConstellationData is constructed. Each table entry pairs a direction on
 * the unit sphere with three labels. The line list is independent of the table's indexing: its
 * values run far past the table's length, so they refer to some other numbering. Nothing here
 * computes or validates anything; callers read the public arrays directly and may overwrite them.
 */
package unnamed;

/**
 * Every instance builds its own copy of both arrays, so two ConstellationData objects share no
 * state and changes made through one stay out of the other.
 */
public class ConstellationData {
    /**
     * Declared as a non-static inner class, so each Constellation is tied to an enclosing
     * ConstellationData instance; the initializer of the constellations field supplies that
     * instance implicitly through this, and code elsewhere would need outerInstance.new
     * Constellation(...) to create one.
     */
    public class Constellation {
        /**
         * Holds x, y, z of a unit direction: z is the sine of the angle above the xy-plane and
         * atan2(y, x) is the angle around it. For the first entry, z 0.2079 is sin 12° and
         * atan2(0.3345, 0.9192) is 20°, and cos 12° times cos 20° gives back x 0.919.
         */
        public float[] position = new float[3];
        /**
         * Index 0 gets the ja argument, 1 gets en and 2 gets sn; in the table these are a kana
         * name, an English name and a three-letter abbreviation. The array is always length 3 and
         * the constructor fills all three slots.
         */
        public String[] names = new String[3];

        /**
         * Takes doubles so the table can be written with full-precision literals; the narrowing to
         * float happens inside, once per component. Arguments are stored without any check, so a
         * caller could pass a vector that is not unit length or null names.
         */
        public Constellation(double x, double y, double z, String ja, String en, String sn) {
            // Narrowing to float keeps only about seven significant digits, so the fifteen-digit
            // literals are rounded; the squared components of a stored vector therefore sum to 1
            // only within float rounding, not exactly.
            position[0] = (float) x;
            position[1] = (float) y;
            position[2] = (float) z;
            // Strings are stored by reference without copying or trimming, and the same reference
            // ends up in names, so a duplicate label in the table stays a duplicate here.
            names[0] = ja;
            names[1] = en;
            names[2] = sn;
        }
    }

    /**
     * Ninety entries, one per line of the initializer, stored in this order; any index-based
     * lookup depends on that order staying fixed. Serpens appears twice, at (-0.606, -0.790,
     * 0.087) and at (0.131, -0.991, 0), with the same English name and abbreviation but kana names
     * that differ in their parenthesized part, so a search on index 1 or 2 finds two matches while
     * a search on index 0 finds one. Ursa Minor's z of 0.985 and Octans' z of -0.996 put them
     * nearest the two poles of the sphere. The final entry sits on the +x axis with all three
     * names empty, and code that walks the whole array meets it like any other entry.
     */
    public Constellation[] constellations = new Constellation[]{
            new Constellation(0.919158082448998, 0.334546182596635, 0.207911690817759, "うお", "Pisces", "Psc"),
            new Constellation(0.84482101711783, 0.0739122617062507, -0.529919264233205, "ちょうこくしつ", "Sculptor", "Scl"),
            new Constellation(0.781269212370688, 0.102856043096739, 0.615661475325658, "アンドロメダ", "Andromeda", "And"),
            new Constellation(0.39044836208773, 0.161729006983099, 0.90630778703665, "カシオペヤ", "Cassiopeia", "Cas"),
            new Constellation(0.658965008919963, 0.116193310415384, -0.743144825477394, "ほうおう", "Phoenix", "Phe"),
            new Constellation(0.916993074574261, 0.379830968090862, -0.121869343405147, "くじら", "Cetus", "Cet"),
            new Constellation(0.715236509936233, 0.455655909924117, 0.529919264233205, "さんかく", "Triangulum", "Tri"),
            new Constellation(0.23247018804254, 0.148099843326228, -0.961261695938319, "みずへび", "Hydrus", "Hyi"),
            new Constellation(0.649642531558259, 0.545114808627609, -0.529919264233205, "ろ", "Fornax", "For"),
            new Constellation(0.728551559399996, 0.611327344786169, 0.309016994374947, "おひつじ", "Aries", "Ari"),
            new Constellation(0.405579787672639, 0.579227965339569, 0.707106781186547, "ペルセウス", "Perseus", "Per"),
            new Constellation(0.395739568100668, 0.471624052015652, -0.788010753606722, "とけい", "Horologium", "Hor"),
            new Constellation(0.469846310392954, 0.813797681349374, -0.342020143325669, "エリダヌス", "Eridanus", "Eri"),
            new Constellation(0.25, 0.433012701892219, -0.866025403784439, "レチクル", "Reticulum", "Ret"),
            new Constellation(0.446014910776881, 0.856786671965029, 0.258819045102521, "おうし", "Taurus", "Tau"),
            new Constellation(0.269515550890739, 0.740487890264179, -0.615661475325658, "ちょうこくぐ", "Caelum", "Cae"),
            new Constellation(0.186277520816594, 0.511793282195579, -0.838670567945424, "かじき", "Dorado", "Dor"),
            new Constellation(0.0870362988312832, 0.994829447880333, 0.0523359562429438, "オリオン", "Orion", "Ori"),
            new Constellation(0.0818996083190893, 0.936116806662859, -0.342020143325669, "うさぎ", "Lepus", "Lep"),
            new Constellation(0.0524516353395159, 0.599524935296032, -0.798635510047293, "がか", "Pictor", "Pic"),
            new Constellation(0.0551627524676707, 0.419002703925548, 0.90630778703665, "きりん", "Camelopardalis", "Cam"),
            new Constellation(0.0696056710628266, 0.79559646081691, -0.601815023152048, "はと", "Columba", "Col"),
            new Constellation(0.0196057762232084, 0.224095047667507, -0.974370064785235, "テーブルさん", "Mensa", "Men"),
            new Constellation(0.031901200411999, 0.730657614949941, 0.681998360062498, "ぎょしゃ", "Auriga", "Aur"),
            new Constellation(-0.157378695624263, 0.89253893528903, -0.422618261740699, "おおいぬ", "Canis Major", "CMa"),
            new Constellation(-0.285988210106283, 0.907038720710245, 0.309016994374947, "ふたご", "Gemini", "Gem"),
            new Constellation(-0.258464342596353, 0.96460205851448, -0.0523359562429438, "いっかくじゅう", "Monoceros", "Mon"),
            new Constellation(-0.457254907472355, 0.878378504724249, 0.139173100960065, "こいぬ", "Canis Minor", "CMi"),
            new Constellation(-0.293152516836974, 0.70773278199163, -0.642787609686539, "とも", "Puppis", "Pup"),
            new Constellation(-0.201275975926507, 0.315939996432086, -0.927183854566787, "とびうお", "Volans", "Vol"),
            new Constellation(-0.379928196590915, 0.596367810529018, 0.707106781186547, "やまねこ", "Lynx", "Lyn"),
            new Constellation(-0.587215701058083, 0.699816421363698, 0.4067366430758, "かに", "Cancer", "Cnc"),
            new Constellation(-0.244689485386212, 0.470044128084685, -0.848048096156426, "りゅうこつ", "Carina", "Car"),
            new Constellation(-0.59966055956455, 0.59966055956455, -0.529919264233205, "らしんばん", "Pyxis", "Pyx"),
            new Constellation(-0.5308570016459, 0.40734090412049, -0.743144825477394, "ほ", "Vela", "Vel"),
            new Constellation(-0.726596737304422, 0.378242320479085, -0.573576436351046, "ポンプ", "Antlia", "Ant"),
            new Constellation(-0.90630778703665, 0.422618261740699, 0.0, "ろくぶんぎ", "Sextans", "Sex"),
            new Constellation(-0.760093666487388, 0.35443749759818, 0.544639035015027, "こじし", "Leo Minor", "LMi"),
            new Constellation(-0.903290522317386, 0.328770863018299, 0.275637355816999, "しし", "Leo", "Leo"),
            new Constellation(-0.875393853802358, 0.115247787225736, -0.469471562785891, "うみへび", "Hydra", "Hya"),
            new Constellation(-0.192085355716343, 0.0795643594709694, -0.978147600733806, "カメレオン", "Chamaeleon", "Cha"),
            new Constellation(-0.620885153014846, 0.166365675342802, 0.766044443118978, "おおぐま", "Ursa Major", "UMa"),
            new Constellation(-0.962250186899058, 0.0841859828293692, -0.258819045102521, "コップ", "Crater", "Crt"),
            new Constellation(-0.936607830800249, -0.165149230912913, -0.309016994374947, "からす", "Corvus", "Crv"),
            new Constellation(-0.462339234850303, -0.0815228813442159, -0.882947592858927, "みなみじゅうじ", "Crux", "Cru"),
            new Constellation(-0.282409380467853, -0.0756713654313348, -0.956304755963035, "はえ", "Musca", "Mus"),
            new Constellation(-0.891890782619024, -0.197727426167072, 0.4067366430758, "かみのけ", "Coma Berenices", "Com"),
            new Constellation(-0.708749816918624, -0.223467958892643, 0.669130606358858, "りょうけん", "Canis Venatici", "CVn"),
            new Constellation(-0.936116806662859, -0.34071865342161, -0.0871557427476582, "おとめ", "Virgo", "Vir"),
            new Constellation(-0.690345527079855, -0.153045918733031, -0.707106781186547, "ケンタウルス", "Centaurus", "Cen"),
            new Constellation(-0.723268325690435, -0.506437933796758, 0.469471562785891, "うしかい", "Bootes", "Boo"),
            new Constellation(-0.358008265742849, -0.390697463858238, -0.848048096156426, "コンパス", "Circinus", "Cir"),
            new Constellation(-0.445219924508504, -0.580221902113928, -0.681998360062498, "おおかみ", "Lupus", "Lup"),
            new Constellation(-0.585078282343165, -0.638500903312103, -0.5, "てんびん", "Libra", "Lib"),
            new Constellation(-0.606444907981242, -0.790334391311505, 0.0871557427476582, "へび（頭）", "Serpens", "Ser"),
            new Constellation(-0.450617367689085, -0.707327582860205, 0.544639035015027, "かんむり", "Corona Borealis", "CrB"),
            new Constellation(-0.122787803968973, -0.122787803968973, 0.984807753012208, "こぐま", "Ursa Minor", "UMi"),
            new Constellation(-0.180419556727682, -0.346582743829938, -0.92050485345244, "みなみのさんかく", "Triangulum Australe", "TrA"),
            new Constellation(-0.251486319131856, -0.483100724230062, -0.838670567945424, "じょうぎ", "Norma", "Nor"),
            new Constellation(-0.112475527171933, -0.194813327669881, -0.974370064785235, "ふうちょう", "Apus", "Aps"),
            new Constellation(-0.286842227851714, -0.788092543968642, -0.544639035015027, "さそり", "Scorpius", "Sco"),
            new Constellation(-0.0815228813442158, -0.462339234850303, 0.882947592858927, "りゅう", "Draco", "Dra"),
            new Constellation(-0.0803599480708374, -0.610394406057443, -0.788010753606722, "さいだん", "Ara", "Ara"),
            new Constellation(-0.214826305876997, -0.969018844729679, -0.121869343405147, "へびつかい", "Ophiuchus", "Oph"),
            new Constellation(-0.120149993441224, -0.912629806825074, 0.390731128489274, "ヘルクレス", "Hercules", "Her"),
            new Constellation(0.130526192220051, -0.99144486137381, 0.0, "へび（尾）", "Serpens", "Ser"),
            new Constellation(0.290049531394481, -0.796904538029732, -0.529919264233205, "いて", "Sagittarius", "Sgr"),
            new Constellation(0.0969998643375988, -0.7367871184761, -0.669130606358858, "みなみのかんむり", "Corona Australis", "CrA"),
            new Constellation(0.169853548356705, -0.963287340792942, -0.207911690817759, "たて", "Scutum", "Sct"),
            new Constellation(0.126998237516133, -0.720242795548736, 0.681998360062498, "こと", "Lyra", "Lyr"),
            new Constellation(0.210568626030974, -0.578532545265687, -0.788010753606722, "ぼうえんきょう", "Telescopium", "Tel"),
            new Constellation(0.216777843069669, -0.416426362060195, -0.882947592858927, "くじゃく", "Pavo", "Pav"),
            new Constellation(0.422039078100902, -0.905065723712857, 0.0523359562429438, "わし", "Aquila", "Aql"),
            new Constellation(0.363953572029015, -0.878661649666579, 0.309016994374947, "や", "Sagitta", "Sge"),
            new Constellation(0.523988148039328, -0.748332629178859, 0.4067366430758, "こぎつね", "Vulpecula", "Vul"),
            new Constellation(0.517532124369573, -0.564787206900955, 0.642787609686539, "はくちょう", "Cygnus", "Cyg"),
            new Constellation(0.6365320448553, -0.758589351257642, 0.139173100960065, "いるか", "Delphinus", "Del"),
            new Constellation(0.6601410503592, -0.660141050359201, -0.3583679495453, "やぎ", "Capricornus", "Cap"),
            new Constellation(0.579227965339569, -0.579227965339569, -0.573576436351046, "けんびきょう", "Microscopium", "Mic"),
            new Constellation(0.0754790873051735, -0.0435778713738292, -0.996194698091746, "はちぶんぎ", "Octans", "Oct"),
            new Constellation(0.731781783343252, -0.670554460655485, 0.121869343405147, "こうま", "Equuleus", "Equ"),
            new Constellation(0.502821934615751, -0.460751413668163, -0.73135370161917, "インデアン", "Indus", "Ind"),
            new Constellation(0.346582743829938, -0.180419556727682, 0.92050485345244, "ケフェウス", "Cepheus", "Cep"),
            new Constellation(0.760316681568908, -0.395795812409617, -0.515038074910054, "みなみのうお", "Piscis Austrinus", "PsA"),
            new Constellation(0.900200559946775, -0.372875280785809, -0.224951054343865, "みずがめ", "Aquarius", "Aqr"),
            new Constellation(0.618196071791816, -0.256065197141942, -0.743144825477394, "つる", "Grus", "Gru"),
            new Constellation(0.664583318453635, -0.275279423830414, 0.694658370458997, "とかげ", "Lacerta", "Lac"),
            new Constellation(0.893700790312909, -0.325280486014079, 0.309016994374947, "ペガスス", "Pegasus", "Peg"),
            new Constellation(0.453990499739547, 0.0, -0.891006524188368, "きょしちょう", "Tucana", "Tuc"),
            new Constellation(1.0, 0.0, 0.0, "", "", ""),
    };

    /**
     * The values line up as consecutive pairs in which the second value of one pair often repeats
     * as the first of the next, so connected chains appear as a-b, b-c. The opening values 269,
     * 357, 357, 356, 356, 355 read that way as segments 269–357, 357–356 and 356–355. A chain ends
     * where the next pair starts with a new value, as when 648 is followed by 841. Values range
     * from 4 up to 1398, well beyond the ninety-entry constellations array, so they are not
     * indexes into it. The array ends with the pair 0, 0, whose two ends are equal, and a reader
     * stepping two at a time meets it as a zero-length segment.
     */
    public long[] lineIds = new long[]{
            269L, 357L, 357L, 356L, 356L, 355L, 355L, 455L, 455L, 456L, 456L, 552L, 552L, 554L, 554L, 551L,
            551L, 550L, 550L, 549L, 549L, 547L, 547L, 649L, 649L, 646L, 646L, 644L, 644L, 645L, 645L, 648L, 841L, 1037L,
            1037L, 1036L, 1036L, 841L, 351L, 265L, 265L, 264L, 264L, 262L, 262L, 259L, 259L, 260L, 265L, 268L, 268L,
            183L, 183L, 186L, 268L, 266L, 266L, 180L, 180L, 182L, 182L, 184L, 112L, 114L, 114L, 70L, 70L, 118L, 118L,
            72L, 1044L, 1043L, 1043L, 1040L, 1040L, 1041L, 1040L, 1039L, 558L, 561L, 561L, 559L, 559L, 556L, 556L, 558L,
            558L, 557L, 557L, 655L, 655L, 751L, 751L, 749L, 749L, 747L, 747L, 651L, 655L, 753L, 358L, 271L, 271L, 272L,
            272L, 358L, 1245L, 1327L, 1327L, 1331L, 1331L, 1245L, 848L, 943L, 460L, 361L, 361L, 359L, 359L, 457L, 121L,
            122L, 122L, 125L, 125L, 193L, 193L, 192L, 192L, 190L, 190L, 275L, 275L, 273L, 193L, 196L, 196L, 197L, 197L,
            278L, 278L, 279L, 279L, 277L, 196L, 198L, 198L, 199L, 199L, 128L, 1057L, 1164L, 1164L, 1249L, 1160L, 1163L,
            1163L, 1048L, 1048L, 1050L, 1050L, 1052L, 1052L, 1055L, 1055L, 945L, 945L, 946L, 946L, 949L, 949L, 950L,
            950L, 853L, 853L, 851L, 851L, 850L, 850L, 849L, 849L, 847L, 847L, 845L, 845L, 754L, 754L, 656L, 656L, 658L,
            658L, 659L, 659L, 660L, 660L, 756L, 756L, 662L, 662L, 665L, 665L, 668L, 1255L, 1251L, 1251L, 1252L, 1252L,
            1168L, 1168L, 1255L, 376L, 467L, 467L, 465L, 465L, 464L, 464L, 463L, 463L, 369L, 463L, 563L, 464L, 567L,
            464L, 471L, 471L, 377L, 1058L, 951L, 951L, 953L, 1167L, 1169L, 1169L, 1257L, 476L, 477L, 477L, 581L, 581L,
            579L, 579L, 573L, 579L, 678L, 678L, 679L, 679L, 670L, 670L, 674L, 674L, 573L, 573L, 473L, 473L, 569L, 569L,
            568L, 568L, 570L, 570L, 571L, 765L, 856L, 856L, 857L, 857L, 858L, 858L, 765L, 765L, 762L, 762L, 855L, 855L,
            856L, 1261L, 1173L, 1173L, 1172L, 1172L, 1060L, 1060L, 1170L, 34L, 76L, 76L, 78L, 78L, 129L, 954L, 955L,
            955L, 956L, 956L, 957L, 1338L, 1335L, 1335L, 1333L, 1333L, 1336L, 1336L, 1338L, 205L, 206L, 206L, 284L,
            284L, 376L, 376L, 281L, 281L, 205L, 205L, 202L, 202L, 203L, 773L, 772L, 772L, 775L, 775L, 773L, 773L, 771L,
            771L, 770L, 770L, 769L, 770L, 860L, 770L, 862L, 862L, 863L, 863L, 963L, 963L, 960L, 771L, 866L, 866L, 867L,
            867L, 863L, 867L, 870L, 479L, 478L, 478L, 387L, 387L, 388L, 388L, 393L, 393L, 290L, 290L, 385L, 385L, 383L,
            383L, 381L, 582L, 681L, 582L, 682L, 582L, 684L, 684L, 685L, 582L, 583L, 586L, 585L, 969L, 878L, 878L, 875L,
            875L, 965L, 965L, 1063L, 1063L, 1177L, 1177L, 1067L, 1067L, 1071L, 1071L, 969L, 1269L, 1266L, 1266L, 1263L,
            1263L, 1340L, 1340L, 1265L, 1265L, 1266L, 294L, 293L, 293L, 214L, 214L, 211L, 211L, 134L, 484L, 483L, 483L,
            395L, 395L, 396L, 483L, 589L, 1175L, 1182L, 1182L, 1189L, 1189L, 1274L, 1274L, 1271L, 1274L, 1175L, 1274L,
            1277L, 1277L, 1278L, 1278L, 1279L, 1279L, 1276L, 879L, 973L, 973L, 972L, 1082L, 1077L, 1077L, 1075L, 1075L,
            1073L, 1073L, 1185L, 1185L, 1190L, 1190L, 1191L, 1191L, 1193L, 1193L, 1197L, 1197L, 1088L, 1088L, 1087L,
            1087L, 1086L, 1086L, 1083L, 1083L, 1082L, 978L, 977L, 977L, 975L, 696L, 694L, 694L, 697L, 298L, 297L, 297L,
            296L, 398L, 399L, 399L, 400L, 400L, 402L, 402L, 403L, 403L, 488L, 488L, 489L, 489L, 599L, 599L, 486L, 489L,
            491L, 491L, 493L, 493L, 408L, 408L, 488L, 491L, 492L, 492L, 601L, 595L, 592L, 592L, 591L, 591L, 590L, 590L,
            593L, 593L, 595L, 595L, 597L, 597L, 691L, 691L, 690L, 690L, 780L, 780L, 782L, 782L, 783L, 783L, 784L, 784L,
            883L, 883L, 980L, 980L, 981L, 981L, 890L, 890L, 893L, 893L, 894L, 1343L, 1349L, 1349L, 1352L, 87L, 144L,
            144L, 145L, 145L, 147L, 147L, 148L, 148L, 150L, 150L, 225L, 87L, 84L, 84L, 82L, 82L, 140L, 140L, 144L, 84L,
            140L, 140L, 139L, 139L, 215L, 215L, 212L, 145L, 221L, 221L, 220L, 220L, 218L, 218L, 217L, 785L, 787L, 787L,
            788L, 788L, 699L, 884L, 789L, 789L, 790L, 790L, 791L, 789L, 787L, 886L, 887L, 887L, 888L, 888L, 794L, 794L,
            793L, 793L, 887L, 1292L, 1206L, 1207L, 1205L, 1294L, 1355L, 1355L, 1353L, 1353L, 1293L, 1293L, 1289L, 1289L,
            1283L, 497L, 413L, 413L, 411L, 303L, 223L, 706L, 797L, 797L, 705L, 705L, 703L, 703L, 702L, 702L, 603L, 703L,
            606L, 606L, 496L, 1299L, 1298L, 1298L, 1210L, 1210L, 1100L, 1100L, 1098L, 1098L, 990L, 1098L, 985L, 985L,
            983L, 1210L, 1097L, 1097L, 1100L, 1097L, 1093L, 1093L, 1203L, 1203L, 1282L, 1113L, 1108L, 1108L, 1101L,
            502L, 500L, 503L, 502L, 502L, 306L, 306L, 307L, 307L, 227L, 227L, 154L, 307L, 229L, 229L, 309L, 309L, 416L,
            416L, 502L, 1215L, 1300L, 1300L, 1216L, 1214L, 1110L, 1110L, 1112L, 1112L, 1119L, 1119L, 1121L, 1121L, 999L,
            896L, 800L, 800L, 711L, 711L, 802L, 802L, 803L, 507L, 509L, 509L, 508L, 508L, 507L, 507L, 505L, 505L, 612L,
            612L, 615L, 615L, 614L, 614L, 712L, 712L, 714L, 628L, 720L, 720L, 718L, 424L, 422L, 422L, 421L, 421L, 420L,
            420L, 419L, 419L, 418L, 418L, 311L, 4L, 22L, 22L, 20L, 20L, 51L, 51L, 53L, 53L, 50L, 50L, 48L, 48L, 51L,
            1307L, 1304L, 1304L, 1302L, 1302L, 1307L, 1218L, 1124L, 1388L, 1357L, 1357L, 1358L, 1357L, 1361L, 1361L,
            1362L, 806L, 903L, 903L, 901L, 903L, 906L, 906L, 907L, 907L, 1003L, 1003L, 1004L, 1004L, 1125L, 1125L,
            1127L, 1127L, 1129L, 1129L, 1130L, 1130L, 1010L, 1010L, 1008L, 162L, 161L, 161L, 160L, 160L, 163L, 163L,
            162L, 162L, 101L, 101L, 60L, 60L, 59L, 59L, 57L, 57L, 98L, 98L, 97L, 97L, 95L, 95L, 158L, 158L, 156L, 156L,
            92L, 92L, 44L, 44L, 88L, 1128L, 1224L, 1224L, 1225L, 1225L, 1309L, 1220L, 1222L, 1222L, 1221L, 1221L, 1219L,
            1225L, 1221L, 910L, 811L, 811L, 813L, 813L, 718L, 718L, 622L, 622L, 621L, 621L, 516L, 516L, 618L, 618L,
            617L, 617L, 714L, 714L, 715L, 715L, 716L, 716L, 809L, 809L, 808L, 809L, 811L, 512L, 511L, 511L, 425L, 425L,
            427L, 427L, 515L, 515L, 425L, 425L, 313L, 313L, 316L, 316L, 427L, 427L, 428L, 428L, 429L, 429L, 320L, 313L,
            314L, 314L, 317L, 317L, 316L, 317L, 318L, 318L, 319L, 319L, 236L, 314L, 234L, 234L, 233L, 233L, 232L, 232L,
            230L, 1138L, 1140L, 1140L, 922L, 922L, 924L, 924L, 919L, 919L, 918L, 918L, 917L, 917L, 915L, 917L, 916L,
            916L, 1015L, 1015L, 1014L, 916L, 1013L, 1016L, 1018L, 1018L, 1019L, 1019L, 1020L, 1020L, 1137L, 1137L,
            1136L, 1136L, 1134L, 723L, 725L, 725L, 817L, 817L, 816L, 816L, 721L, 721L, 723L, 325L, 323L, 323L, 324L,
            324L, 325L, 325L, 327L, 327L, 329L, 329L, 328L, 328L, 325L, 1132L, 1133L, 1133L, 1230L, 1231L, 1319L, 1319L,
            1321L, 1319L, 1318L, 1318L, 1314L, 1314L, 1310L, 1310L, 1365L, 1365L, 1368L, 1368L, 1319L, 731L, 633L, 633L,
            631L, 631L, 525L, 525L, 521L, 631L, 630L, 630L, 728L, 523L, 526L, 526L, 527L, 526L, 524L, 437L, 439L, 439L,
            441L, 245L, 244L, 244L, 334L, 334L, 333L, 333L, 438L, 166L, 167L, 167L, 240L, 240L, 244L, 244L, 338L, 338L,
            341L, 341L, 443L, 529L, 530L, 530L, 531L, 531L, 533L, 533L, 535L, 535L, 534L, 534L, 532L, 532L, 531L, 822L,
            823L, 823L, 826L, 826L, 828L, 828L, 829L, 829L, 831L, 831L, 830L, 830L, 931L, 931L, 930L, 930L, 928L, 928L,
            927L, 927L, 824L, 824L, 823L, 1023L, 1025L, 1025L, 1026L, 1026L, 1146L, 1146L, 1144L, 1144L, 1023L, 1398L,
            1389L, 1389L, 1370L, 1370L, 1398L, 638L, 639L, 639L, 637L, 637L, 636L, 636L, 638L, 1143L, 1232L, 1232L,
            1234L, 106L, 64L, 64L, 67L, 67L, 109L, 109L, 173L, 173L, 106L, 935L, 1034L, 1034L, 1033L, 1033L, 1032L,
            1032L, 1031L, 1031L, 1027L, 1027L, 933L, 933L, 934L, 934L, 935L, 836L, 835L, 835L, 834L, 834L, 738L, 738L,
            833L, 833L, 735L, 735L, 737L, 737L, 739L, 739L, 740L, 740L, 741L, 741L, 744L, 744L, 745L, 745L, 838L, 838L,
            938L, 939L, 839L, 741L, 742L, 742L, 937L, 737L, 738L, 1148L, 1152L, 1152L, 1155L, 1155L, 1154L, 1028L,
            1030L, 1030L, 1149L, 1149L, 1150L, 1150L, 1152L, 1152L, 1236L, 1236L, 1238L, 175L, 177L, 177L, 253L, 253L,
            254L, 254L, 252L, 252L, 255L, 255L, 347L, 347L, 348L, 545L, 451L, 451L, 351L, 351L, 453L, 453L, 545L, 545L,
            542L, 542L, 640L, 640L, 539L, 451L, 447L, 447L, 346L, 451L, 448L, 448L, 446L, 446L, 444L, 1323L, 1239L,
            1239L, 1325L, 0L, 0L,
    };
}
