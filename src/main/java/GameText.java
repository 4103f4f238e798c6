/**
 * Holds the game's Vietnamese text as public static string arrays, with no methods or instance
 * state: menu labels, stat, skill, potion and gem names, tutorial and gameplay tips, chapter
 * stories, mission goals, dialogue lines and shop item texts. Nothing maps names to strings, so
 * each entry is identified only by its array and index. Inserting, removing or reordering an entry
 * therefore shifts every later index. Several arrays run in parallel, such as ten chapters across
 * chapterStories, missionGoals, questObjectives, stepLabels and chapterTitles, and seven stats
 * across statNames and gemDescriptions3Star.
 */
public final class GameText {

    /**
     * Seven main-menu labels in order: continue, new game, achievements, settings, help, about and
     * exit. Final fixes only the array reference, so any code can still overwrite an element, and
     * that changes the label for every reader of this shared array.
     */
    public static final String[] mainMenuItems = {
        "Tiếp tục", "New game", "Bảng thành tích", "Cài đặt",  "Hỗ trợ", "Giới thiệu", "Thoát"
    };

    /**
     * Six shop-menu labels: shop info, back to game, settings, an empty string at index 3, help,
     * and back to main menu. The empty slot keeps help at index 4 and the last entry at index 5,
     * so removing it would shift both.
     */
    public static final String[] shopMenuItems = {
        "Thông tin cửa hàng", "Quay lại trò chơi", "Cài đặt", "",  "Hỗ trợ", "Quay lại mục chính"
    };

    /**
     * Six labels for the character screen: character, weapon upgrade, item skills, game map, back
     * to game and shop info. The weapon-upgrade and item-skills labels are the same bracketed
     * names that entries in tutorialTips point the player to.
     */
    public static final String[] characterMenuItems = {
        "Nhân vật", "nâng cấp vũ khí", "Kỹ năng vật phẩm", "Bản đồ game", "Quay lại trò chơi", "Thông tin cửa hàng"
    };

    /**
     * Five attack-related labels: attack power, skill, energy recovery, life, and a slot count.
     * The last entry begins with a space, so any comparison or width measurement of that string
     * includes the extra character.
     */
    public static final String[] attackStatLabels = {
        "Lực công kích", "Kỹ năng", "Phục hồi năng lượng", "Sinh mạng", " Số lượng lỗ"
    };

    /**
     * Three category names: abilities, gems and items.
     */
    public static final String[] categoryNames = {
        "Năng lực", "Ngọc thạch", "Đồ dùng"
    };

    /**
     * Seven stat names in a fixed order: life, energy, protection, strength, strong attack,
     * lifesteal and recovery. buffDescriptions and gemDescriptions3Star follow this same order,
     * and gemDescriptions2Star covers only the first five.
     */
    public static final String[] statNames = {
        "Sinh mạng", "Năng lượng", "Bảo hộ", "Lực lượng", "Tấn công mạnh", "Hút máu", "Phục hồi"
    };

    /**
     * Five skill names, in the order that skillDescriptions uses for its groups of three. There,
     * entry 0 passes through gaps, entry 1 summons an ice pillar, entry 2 is invisibility, entry 3
     * is a transformation and entry 4 is a fireball.
     */
    public static final String[] skillNames = {
        "Cuồng phong", "Huyền băng", "Tàng hình", "Chấn lôi", "Viêm liệt"
    };

    /**
     * Four potion names: health potion, its super version, energy potion and its super version.
     * The first four entries of potionDescriptions match them in order: 30% and 100% health, then
     * 30% and 100% energy.
     */
    public static final String[] potionNames = {
        "Bình máu", "Quá cấp Bình máu", "Chân khí", "Quá cấp Chân khí"
    };

    /**
     * Twenty-nine tutorial tips. Empty strings at indices 3, 7 to 10 and 13 to 15 hold positions
     * so the entries after them keep their indices. Unlike most arrays here this field is not
     * final, so the whole array reference can be replaced at run time, not just its elements.
     * Several tips name default keys: 4 and 6 move, 1, 2 and 3 jump, 8 crouches, 5 attacks, 7, 9
     * and 0 use skills, and * opens the minimap. The last entry says there is no saved data.
     */
    public static String[] tutorialTips = {
        "Đâm về phía trước, sử dụng [gió mạnh] ( thỏa thuận ngầm phím 0) kĩ năng, có thể thông qua.",
        "sử dụng [anh bụi] ( phím 7) kĩ năng, trong 1 thời gian ngắn không bị phát hiện, nhưng tấn công và kĩ năng làm bạn hiện thân, trừ khi thắt cổ từ phía sau lưng",
        "Lợi dụng ... vật có thể leo núi, nhưng khi bắt đầu tấn công hoặc bị thương sẽ bị rơi xuống",
        "",
        "Chú ý khi xuất hiện lá chắn binh lính, bọn chúng sẽ tự động phòng nghị khi bạn tấn công, sau lưng anh ta thay đổi thái độ rất nhanh đó là điểm yếu của anh ta.",
        "Giá trị sinh mạng của hổ là đặt giữa bức họa,đang không ngừng hạ xuống,trước khi biến đổi hình dạng bạn nhất định phải giải cứu được anh ta!",
        "[huyền băng]kỹ năng đóng băng kẻ địch,bạn có thể lợi dụng  băng để tấn công.",
        "", "", "", "",
        "Trước tiên bạn không được làm thương bọn binh lính này,cầu kiến long thần trừ ác mới là việc chính,góp ý nên sử dụng nhiều kỹ năng[ảnh bụi]",
        "Ấn phím*kiểm tra bản đồ nhỏ,sẽ giúp ích rất nhiều cho hành động của bạn.",
        "", "", "", "Người chơi mới có bắt đầu chơi  không",
        "phím 4,6 để kiểm soát chuyển động của nhân vật,, điều chỉnh nhân vật theo chiều vị trí ngón trỏ",
        "Ấn phím 1/2/3 để nhẩy,hãy điều chỉnh nhân vật theo chiều vị trí ngón trỏ",
        "Tại cửa ải thu được tiền vàng,đủ 50 vàng thì có thể đổi các giải thưởng",
        "Đơn thuốc mầu xanh phía trước là bảo vật có thể trực tiếp lên cấp nhân vật,các cửa còn rất nhiều đợi bạn đi sưu tập",
        "Ấn phím 8 ngồi xổm,ấn phím 8 2 lần để tiếp tục,nhân vật có thể trực tiếp dơi từ đài xuống.",
        "Ấn phím 5 để tấn công quân địch",
        "Sau khi kẻ địch chết linh hồn của bọn chúng sẽ tự động bị hút vào hộp,dùng[nâng cấp vũ khí] nâng cấp các loại năng lượng ,chọn[ấn thạch cứng có thể nhìn thấy[nâng cấp vũ khí]",
        "Lúc bạn tiếp cận gần kẻ thù,nếu cảnh báo xuất hiện[ấn phím 5],thì có thể hành động tấn công kẻ thù",
        "Ấn phím 7/9/0 để ra chưởng.người chơi có thể tại{kỹ năng vật phẩm}tự định 3 loại kỹ năng,{ấn thạch cứng có thể nhìn thấy{kỹ năng vật phẩm}",
        "Sử dụng[huyền băng] kỹ năng(ấn phím 9 mặc định) ,tiêu diệt quân địch này",
        "Game thủ hoàn thành  trò chơi,còn nhiều nội dung đặc sắc đợi bạn khám phá",
        "KHông có thông tin lưu trữ..."
    };

    /**
     * Sixteen standalone hints that do not line up with any other array. They cover strangling
     * enemies from behind, gems earned per level and socketing them for attributes, the minimap on
     * *, individual skills, hidden rooms, collecting gold and pills, and automatic potion use. The
     * last hint lists the five level ratings from highest to lowest, ending with normal.
     */
    public static final String[] gameplayHints = {
        "THắt cổ kẻ thù từ sau lưng;có thể thu được rất nhiều kinh nghiệmvà mạng",
        "Sau khi qua cửa thì người chơi nhận được ngọc thạch,sau  khi khảm nạm tăng thêm các loại thuộc tính",
        "Cửa càng cao thì càng thu được nhiều phần thưởng và ngọc thạch cao cấp",
        "ẤN phím *,mở bản đồ nhỏ ,giúp bạn hiểu rõ hơn về các cửa",
        "kỹ năng[ảnh bụi],giúp bạn trải nghiệm những tình huống nguy hiểm khi làm thích khách",
        "[Chấn lôi]kỹ năng,tạocho bạn cảm giác sở hữu sức mạnh của thiên thần",
        "[Gió to]kỹ năng,tạo cho bạn lãnh hội cảm giác thoắt ẩn thoắt hiện",
        "[Huyền băng]và[viêm liệt]kỹ năng,trải nghiệm hỏa băng tạo cho bạn cảm giác sảng khoái",
        "Phá vỡ bức tường ảo,trong mật thất sẽ có bảo vật",
        "Sưu tập tiền vàng và linh đan trong các cửa,đối với các cửa có giá trị đề cao rất lớn",
        "Thời gian qua cửa,số thắt cổ,số giết địch,đối với  các cửa cũng ảnh hưởng rất lớn",
        "Sau khi giết địch thì thu được linh hồn,có thể nâng cấp các loại năng lượng của vũ khí và giáp",
        "BÌNH máu và bình màu xanh sẽ tự động sử dụng,bạn có thể [kỹ năng vật phẩm]ấn định thời gian sử dụng",
        "Năng lượng của nhân vật trong trò chơi sẽ tự động hồi phục",
        "Ngọc thạch phân thành 1sao,2sao và 3 sao .ngọc thạch 3 sao la cao cấp nhất",
        "Đánh giá các cửa,từ thấp đến cao;[nghịch thiên].[phong thần],[bá khí],[cường hãn]và[bình thường]"
    };

    /**
     * Ten chapter introductions, one per chapter. They match the ten entries of missionGoals and
     * questObjectives and the ten number-title pairs in stepLabels and chapterTitles. Entry 0 sets
     * up the first target and entry 9 the final battle. Like tutorialTips this field is not final,
     * so the reference can be swapped as well as single stories edited.
     */
    public static String[] chapterStories = {
        "BÁ THIÊN,Một kẻ đạo tặc giết người như cỏ giác,sau khi theo dõi 3 ngày 3 đêm,phong đã tìm ra sào huyệt của  bá thiên,bắt đầu một cuộc hành trình nguy hiểm.",
        "Vua quốc bình xuyên,là một tổ chức hành động diệt tộc.đầu tháng.hắn ở trên đỉnh núi,dùng [ngọc thị]tiến hành cúng tế,đây là cơ hội tốt nhất để giết hắn.",
        "Hổ ca là anh trai của tuyết nhi bị dơi vào tay của người tần,người tần cố moi thông tin mật về bộ lạc từ hổ,vấn đề quan trọng tìm được hổ và cứu được anh ấy",
        "Lý khải ,hành động diệt chủng của một  tổ chức khác,đạo tặc[ngọc thị]sau nương nhờ nước sở.phủ lí canh phòng rất nghiêm ngặt,muốn giết hắn cần phải cẩn thận và bí mật.",
        "[Ngọc thị]đã bị lý khải hiến dâng vua tần.vua tần đem ngọc thi cất giữ dưới lòng đất,ở đó cửa ải trùng trùng,liệu có cướp lại được [ngọc thị]thì phải xem khả năng của phong.",
        "Chân tướng của sự việc đã rõ,phong phải nhanh chóng giải quyết đám thuộc hạ của triệu mục ,mới có thể nhanh chóng đi giải cứu tuyết nhi.",
        "Dựa vào manh mối để lại của tuyết nhi,phong đã tìm đến triệu mục phủ,thời gian dành cho phong không nhiều,tính mạng của tuyết nhi đang ngàn cân treo sọi tóc",
        "Phong và tuyết nhi  di chuyển đến bộ tộc khoa lan,  hi vọng có thể ngăn chặn được thế lực của triệu mục và dành được [ngọc thị].",
        "Bộ tộc chỉ ra rõ ràng ,ngọc long sơn của rồng thần có thể đối phó được lực lượng của,phong tiến về ngọc long sơn,với hi vọng được rồng thần giúp đỡ ,đối phó với triệu mục.",
        "Sau khi đạt được chúc phúc của thần mặt trời,cuối cùng phong cũng đạt được sức mạnh để đối phó với thế lực của triệu mục,sau cùng bắt đầu cuộc chiến"
    };

    /**
     * Ten short mission goals, one per chapter, in the same order as chapterStories.
     * questObjectives restates the same ten goals in other words, so keeping the two consistent
     * means editing the same index in both.
     */
    public static final String[] missionGoals = {
        "Giết bá thiên",
        "Giết vua bình xuyên ,tìm ngọc thị",
        "Trước khi hổ chết phải cứu đươc anh ấy",
        "Giết LÝ KHẢI,tìm lai ngọc thị",
        "Cướp lại ngọc thị",
        "Tiêu diệt bao vây quân địch",
        "Xông vào phủ triệu mục,cung lúc cứu tuyết nhi",
        "Ngăn chặn triệu mục đạt được sức mạnh của ngọc thị",
        "tìm phương pháp để tiêu diệt ác quỉ",
        "Giết triệu mục"
    };

    /**
     * Story dialogue as one flat list, with each entry prefixed by the speaker's name. The
     * separator after the name is usually a colon, but some entries use a semicolon, a space, a
     * comma or curly quotes, so the split between speaker and text is not uniform. Two entries
     * contain an embedded tab. Nothing in the array marks where one scene ends, so scenes exist
     * only as index ranges. One exchange appears twice almost word for word, and the last two
     * entries are identical, so equal text does not mean equal index.
     */
    public static final String[] dialogueLines = {
        "Bá thiên:phong,ngươi và ta hôm nay nhất định phải có người sống kẻ chết,hà tất?",
        "Phong:lấy tiền của hắn và cho hắn biến mất  đây là nguyên tắc của sát thủ",
        "BÁ thiên:mẹ kiếp,cần tiền nói sớm ,lão tử có thừa,muốn bao nhiêu?",
        "PHONG:nhưng ta lại có 1 nguyên tắc:cầm những gì nên cầm,giết kẻ đáng giết",
        "BÁ thiên:ngươi cho rằng có thể giết được ta?",
        "PHONG:chắc thắng trong tầm tay",
        "BÁ thiên:điên cuồng.lão tử hôm nay sẽ đánh bại ngươi",
        "PHONG :haha,xem ra ngươi thua rồi",
        "BÁ thiên: thua dưới tay của thiên hạ đệ nhất sát thủ ,ta cũng xem như không mất mặt,nhưng trước khi chết ta có 1 thỉnh cầu ,có thể để ta tự kết liễu",
        "PHONG :được ta chấp thuận,khỏi bẩn tay của t",
        "PHONG:tên khốn",
        "BÁ THIÊN ;ha....ha.....ta muốn ngươi cùng ta xuống hoàng tuyền",
        "PHONG:ngươi thật là bỉ ổi;đi chết đi",
        "ông lão:người thanh niên,cậu đã tỉnh rồi a",
        "PHONG:ông lão,xin hỏi đây là nơi nào?",
        "ÔNG lão; đây là lò thuốc của ta ,ta lên núi hái thuốc ,phát hiện cậu bị thương,liền mang cậu về đây.",
        "PHONG;đa tạ lão bá đã cứu giúp,lão bá chỉ thấy 1 mình ta a?",
        "ông lão:đúng vậy,lúc ta phát hiện cậu bị thương rất nặng,cậu hôn mê đã 7 ngày",
        "Phong {suy nghĩ}:chẳng nhẽ bá thiên chưa chết sao?không được ,ta phải nhanh chóng ra khỏi đây,không thể làm liên lụy đến lão bá",
        "Phong;lão bá vết thương của cháu đã đỡ nhiều rồi,vậy không làm phiền bác nữa",
        "Ông lão:đừng vội,mặc dù vết thương ngoài của cậu đã lành,nhưng nội thương bên trong  nghiêm trọng,chỉ còn lại kỹ năng[gió to],mà truy phong kiếm chỉ còn lại một phần công lực",
        "PHONG:làm sao có thể như vậy được",
        "ÔNG lão;phải,đối với 1 thiên hạ sát thủ mà nói.đây là việc rất đau khổ",
        "PHONG:   ông lão ,hóa ra ông sớm đã biết ta là ai...",
        "Ông lão:ha ha.may rằng cậu hành sự anh minh lỗi lạc,nếu không ta đã không cứu cậu",
        "Ông lão:ở thời thế hỗn loạn này,cậu suốt ngày đánh đánh giết giết,là vì cái gì?sống bình bình an an qua ngày có phải là tốt hơn không?",
        "Phong{suy nghĩ}:....cho dù võ công của ta có cao hơn nữa,đối với thời thế hỗn loạn này,vẫn không có tác dụng gì",
        "Phong:đa tạ lão bá đã chỉ dạy,nhưng cháu vẫn còn việc phải làm,xin lão bá cho biết đại danh đại Tính,sau này nhất định sẽ báo đáp ơn cứu mạng",
        "Ông lão:ha ha,cậu nghĩ 1 ông lão ở ẩn nơi hoang phu nay,trông chờ ơn báo đáp của người khác sao,không cần đâu ,người thanh niên.",
        "PHONG:NẾU đã như vậy,đây là miếng ngọc bội của cháu,xin bá bá hãy nhận cho cháu,sau này bá bá gặp chuyện gì đến chỗ cháu,chỉ cần dựa vào miếng ngọc này ,cháu sẽ giúp hết sức mình,bá bá hãy xem như đây là 1 món quà nhỏ của cháu dành cho bá bá",
        "Ông lão:được rồi, được rội nếu cậu đã nói vậy thì ta xin nhận,vết thương của cậu,vẫn chưa lành hẳn phải hết sức cẩn thận đó",
        "PHONG:DẠ,cháu nhớ rồi,vậy xin cáo từ",
        "TUYẾT NHI:xin hỏi có phải phong sống ở đây?",
        "Nam tử:.......",
        "Tuyết nhi: ta là tuyết nhi,là cháu gái của tộc trưởng bộ tộc khoa lan.bộ tộc mông cổ đã tấn công bộ tộc của chúng tôi ,giết chết tộc trưởng của chúng tôi,cướp đi  [ngọc thị].tôi hi vọng tìm được phong để giúp tôi trả mối thù này và tìm lại [ngọc thị],phục hồi lại bộ tộc.",
        "Nam tử:xin lỗi cô lương,phong đã không còn ở đây,cô lương hãy đi tìm người tài giỏi khác đi",
        "TUYẾT nhi:không đúng;huynh là phong.ta có thể cảm nhận được kiếm khí trên người của huynh",
        "Nam tử:.......",
        "TUYẾT NHI:huynh chẳng nhẽ không màng đến thế sự thật sao?",
        "Nam tử:xin lỗi,tôi thưc sự không phải là phong mà cô cần tìm.",
        "TUYẾT nhi:huynh vẫn còn nhớ miếng ngọc bội này chứ?",
        "Nam tử: miếng ngọc này,cô từ đâu mà có được?",
        "TUYẾT NHI:CHẲNG nhẽ không phải năm xưa khi ông cứu hunh ,không phải huynh đã tặng miếng ngọc này cho ông sao?",
        "Nam tử:ông cô,thật không ngờ lão bá bá năm xưa cứu ta là tộc trưởng của bộ tộc",
        "TUYẾT nhi; đúng vậy,trước lúc ông muội qua đời đưa muội miếng ngọc này,bảo muộiphải đi tìm huynh và chỉ có huynh mới có thể giúp bộ tộc muội phục hồi...",
        "Nam tử:....xin hãy yên tâm,lời hứa của ta từ trước đến nay 1 lời hứa đáng giá ngàn vàng.cô muốn ta giúp như thế nào?",
        "TUYẾT NHI:muội sẽ đi tìm manh mối trước ,sau đó sẽ thông báo cho huynh sau,mọi thông tin muội sẽ viết ở [cửa giới thiệu]",
        "Nam tử :được.huynh sẽ chờ tin tức của muội,yên tâm muội hãy giao trọng trách cho ta",
        "TUYẾT nhi:bộ tộc muội được cứu rồi,cám ơn huynh,phong đại ca,VẬY muội đi trước",
        "PHONG:truy phong kiếm,xem ra ta và người phải tái xuất giang hồ rồi...",
        "Vua bình xuyên :ngươi muốn gì?",
        "Phong:muốn lấy mạng ngươi", "VUA bình xuyên:tại sao?",
        "PHONG:thảm sát bộ tộc khoa lan,có phần của ngươi không?",
        "VUA bình xuyên:...hóa ra là vậy,cái gì đến cuối cùng cũng đến",
        "PHONG:xem ra ngươi chính là kẻ chủ mưu,vậy thì chịu chết đi",
        "VUA bình xuyên:ngươi...ngươi dốt cục là ai?", "PHONG:phong",
        "VUA bình xuyên:người chính là phong thích khách 5 năm trước ...vậy ta thua không hối tiếc",
        "PHONG:hãy đem[ngọc thị]trong tay ngươi cho ta",
        "VUA bình xuyên:ha ha....nếu[ngọc thị]trong tay ta là thật ,thì liệu ngươi có thể đánh bại được ta không?",
        "Phong:?ngươi nói sao",
        "Vua bình xuyên:[ngọc thị]bị người khác cướp đi là thật",
        "PHONG:là ai?", "VUA bình xuyên:là...", "PHONG:đáng ghét",
        "phong:huynh có phải là anh trai của tuyết nhi,hổ??",
        "HỔ:tuyết nhi?.....đúng ,đúng, đúng,ta chính là hổ,mau cứu ta",
        "PHONG:huynh còn chịu được không?",
        "HỔ,ta còn có thể chịu được",
        "PHONG:vậy chúng ta cùng xông ra ngoài,tuyết nhi sẽ phái người đến tiếp ứng chúng ta.",
        "HỔ:được.",
        "Phong nhi:cám ơn phong đại ca đã giúp muội giết chết kẻ thù và cứu thoát anh trai muội.",
        "PHONG:không có gì,đây là trách nhiệm của ta",
        "TUYẾT NHI:muội bây giờ không còn chỗ dựa nào cả,chỉ còn huynh phong đại ca",
        "PHONG:muội yên tâm,huynh sẽ thay ông muội chăm sóc cho muội.",
        "TUYẾT NHI: cám ơn huynh.",
        "PHONG:ừ,tuyết nhi,muội đã bao giời nghĩ sẽ bỏ qua mọi oán thù ?",
        "TUYẾT NHI;?TẠI SAO?",
        "PHONG:giết người không phải cách giải guyết vấn đề tốt nhất",
        "Tuyết NHI:VẬY theo phong dại ca như thế nào là tốt nhất?",
        "PHONG:tìm lại [ngọc thị],khôi phục lại bộ tộc ,giúp bộ tộc có một cuộc sống ổn định,đây chính là nguyện vọng lớn nhất của ông muội,oan oan tương báo ,oán hận sẽ không bao giờ kết thúc.",
        "TUYẾT NHI:không,,muội không để ông muội và dân tộc của muội chết 1 cách vô ích.muội sẽ cho bọn chúng máu phải trả bằng máu,kể cả mất đi tính mạng,muội cũng chấp nhận",
        "PHONG:...",
        "TUYẾT NHI:phong đại ca,chẳng nhẽ huynh không muốn giúp muội?",
        "PHONG:.....lời ta đã hứa nhất định ta sẽ giữ lời,nhưng tuyết nhi,muội hãy hứa với ta,sau khi giết chết được 3 kẻ thù,thì hãy ổn định lại bộ tộc,đừng gây thêm hận thù.",
        "UYẾT NHI:ừ ta hứa với huynh.à đúng rồi phong đại ca,muội đã điều tra \tđược tung tích của 2 kẻ chủ mưu,hắn tên là lý khải ,hắn cũng chính là kẻ đã lấy trộm[ngọc thị]từ vua bình xuyên.nhưng bây giờ hắn đã lương nhờ nước sở,sau khi nghe tin vua bình xuyên bị giết ,phủ của hắn canh chừng rất nghiêm ngặt.",
        "PHONG:ta biết rồi,hãy giao việc này cho ta,hi vọng mọi việc nhanh chóng kết thúc...",
        "TUYẾT nhi:cám ơn phong đại ca đã giúp muội giết chết kẻ thù,và cứu thoát anh trai muội.",
        "PHONG:không có gì,đây cũng là trách nhiệm của ta",
        "TUYẾT NHI:muội bây giời không còn chỗ dựa nào cả,chỉ còn có phong đại ca...",
        "Phong:muội yên tâm,ta sẽ thay ông muội chăm sóc muội.",
        "tuyết nhi:cám ơn huynh.",
        "PHONG:À đúng rồi tuyết nhi,muỗi đã bao giời nghĩ sẽ quên việc báo thù?",
        "TUYẾT NHI:?TẠI SAO?",
        "PHONG :giết người không phải là cách giải  quyết vấn đề",
        "HONG nhi:VẬY theo ý phong đại ca cách nào là tốt nhất?",
        "PHONG:tìm lại [ngọc thị],khôi phục lại bộ tộc ,giúp bộ tộc có một cuộc sống ổn định,đây chính là nguyện vọng lớn nhất của ông muội,oan oan tương báo ,oán hận sẽ không bao giờ kết thúc.",
        "TUYẾT NHI:không,,muội không để ông muội và dân tộc của muội chết 1 cách vô ích.muội sẽ cho bon chúng máu phải trả bằng máu,kể cả mất đi tính mạng,muội cũng chấp nhận",
        "PHONG:...",
        "TUYẾT NHI:PHONG đại ca,chẳng nhẽ huynh muốn quên những gì hứa với muội sao?",
        "PHONG:...lời ta đã hứa nhất định ta sẽ giữ lời,nhưng tuyết nhi,muội hãy hứa với ta,sau khi giết chết được 3 kẻ thù,thì hãy ổn định lại bộ tộc,đừng gây thêm hận thù.",
        "TUYẾT NHI:ừ ta hứa với huynh.à đúng rồi phong đại ca,muội đã điều tra \tđược tung tích của 2 kẻ chủ mưu,hắn tên là lý khải,hắn cũng chính là kẻ đã lấy trộm[ngọc thị]từ vua bình xuyên.nhưng bây giờ hắn đã lương nhờ nước sở,sau khi nghe tin vua bình xuyên bị giết ,phủ của hắn canh chừng rất nghiêm ngặt.",
        "PHONG:ta biết rồi,hãy giao việc này cho ta,hi vọng mọi việc nhanh chóng kết thúc...",
        "Phong:ngươi tưởng ngươi chốn trong đông binh lĩnh kia ngươi sẽ thoát chết sao.",
        "lý khải :chính ngươi đã giết vua bình xuyên?",
        "PHONG:không sai,hãy mang[ngọc thị]ra đây,ta sẽ cho ngươi được được chết nhẹ nhàng",
        "lí khải :nằm mơ,[ngọc thị]ta sớm đã chuyển đi nơi khác rồi,ngươi không bao giờ có được nó đâu",
        "PHONG:vậy ta sẽ tiễn ngươi đi gặp vua bình xuyên",
        "PHONG:xem.Đây có phải là vũ khí thần của bộ tộc muội[ngọc thị]?",
        "TUYẾT NHI:tốt quá,chính là nó,cám ơn phong đại ca.",
        "PHONG:huynh tỉnh rồi,không sao rồi?",
        "TUYẾT NHI:hay quá ,cuối cùng huynh đã tỉnh",
        "PHONG:?muội nói gì?",
        "TUYẾT NHI’’ phong đại ca,xin lỗi huynh,từ trước đến giờ là muội đã lừa huynh...",
        "PHONG:muội dốt cuộc sao vậy??",
        "TUYẾT NHI:: thực ra chúng ta từ trước đến giờ đều bị lợi dụng..../ năm đó là Triệu Quốc..và 2 trọng thần triều đình, tiến hành truy đuổi giết bộ tộc, ông nói với muội hãy mang/ ngọc phụng/ tìm huynh cứu giúp, Nhưng đi đên nửa đường bị triệu... đọc ảnh quỷ. Hắn lợi dụng muội, giúp hắn giết 3 người khác, độc chiếm báu vật. Mà còn mượn  thị bích đạt được sức mạnh thần kì. Để đạt được mục tiêu thống nhất thiên hạ.",
        "PHONG:đáng ghét",
        "TUYẾT nhi:vừa rồi lời nguyền linh khí của[ngọc thị]đã bị phá vỡ,phong đại ca,muội thật có lỗi với huynh...",
        "Phong:không sao rồi tuyết nhi,muội tỉnh lại là tốt rồi,mọi việc qua rồi,chúng ta vẫn còn thời gian sửa sai,yên tâm,đừng tự trách mình nữa",
        "TUYẾT nhi:đúng rồi,phong đại ca,chúng ta không thể để triệu mục đạt được âm mưu của hắn ,hắn tâm địa bất chính,đế hắn đạt được thiên hạ,bách tính sẽ lầm than.",
        "PHONG:yên tâm,tất cả  ân oán ta sẽ tìm hắn tính sổ",
        "Triệu mục:tìm ta tính sổ,ha ha rất tốt rất tốt",
        "TRIỆU MỤC:trước tiên ta muốn cám ơn ngươi đã thay ta làm 1 số việc,đãng nhẽ vẫn còn một nhiệm vụ cho ngươi đi làm ,nhưng đáng tiếc,chúng ta phải tính sổ với nhau,ha ha",
        "PHONG;tên khốn ,hãy thả tuyết nhi ra,đây là việc riêng của hai ta.",
        "TRIỆU MỤC :yên tâm,ta vẫn còn việc cần hỏi cô ta về[ngọc thị] ,ngươi hãy tự lo cho mình trước đi",
        "TRIỆU mục :chúng ta,giải quyết nhanh gọn",
        "PHONG:là huynh à,HỔ",
        "HỔ : ha ha ,thực ra tên thật của ta là triệu hổ,là em họ của triệu mục.mặc dù ngươi đã có lần cứu ta,nhưng hôm nay ngươi vẫn sẽ không thể thoát khỏi cái chết",
        "PHONG:tên khốn,vậy ta sẽ bắt ngươi bồi thường cho sai lầm lần trước,ta sẽ đưa ngươi đi về gặp diêm vương",
        "PHONG:tuyết nhi,muội không sao chứ",
        "UYẾT NHI:muội không sao,trước khi triệu mục chưa đạt được sức mạnh của[ngọc thị]thì hắn không làm gì được muội đâu",
        "Phong:muội xem ra rất yếu,à còn Triệu  Mục?ta đã tìm khắp phủ triệu nhưng không thấy hắn",
        "TUYẾT NHI:sau khi hắn lấy được máu của muội,hắn đã di chỉ đến bộ tộc KHOA LAN,   để mở khóa và chiếm sức mạnh của[ngọc thị]để ngặn muội hắn đã nhốt muội trong phủ",
        "PHONG:vậy bây giời muội còn có thể lên đường được không?",
        "UYẾT NHI:muội vẫn đi được,chúng ta nhanh chóng dời khỏi đây thôi,đi đến bộ lạc KHOA LAN",
        "BÁ THIÊN:PHONG,chúng ta lại gặp mặt rồi",
        "PHONG:BÁ THIÊN;quả nhiên ngươi vẫn chưa chết,mà còn ở phủ triệu mục làm chó trông nhà cho phủ triệu",
        "BÁ THIÊN:Triệu mục đã cứu ta,cho ta ở đây ăn no uống say,ta sao có thể khước từ chứ",
        "PHONG:tránh ra,hôm nay ta đến tìm Triệu Mục và tuyết nhi,ngươi tên bại trận đứng có xí vào chuyện của ta",
        "BÁ THIÊN:tranh ra?đã 5 năm nay,thù hận kìm nén trong tim ta,hôm nay tã sẽ trả hết cho ngươi",
        "LONG THẦN:AI,to gan dám vào hang động của ta",
        "PHONG:sự việc đã đến nước này..",
        "LONG THẦN:chẳng trách ta cảm nhận được sức mạnh ma lực của ta đang hồi phục",
        "HONG:hi vọng long thần truyền cho ta cách diệt trừ ác quỉ",
        "LONG THẦN:trên đường đến đây chắc ngươi cũng biết lợi hại của ma lực,mà còn muốn trừ khử ma lực,thật không phải việc đơn giản,tiểu tử ,hãy cho ta xem sự lợi hại của ngươi",
        "LONG THẦN:rất tốt,đã rất lâu không có người nào đánh bại được ta[sức mạnh thần mặt tròi]chúc phúc kẻ phàm trần này",
        "LONG THẦN;tiểu tử,đi đi,ngươi bây giờ đã biết cách phá hủy sức mạnh của ma lực,ta sẽ tiếp tục ở ngọc long thần,chúc phúc cho ngươi",
        "Triệu Mục:không hổ danh la phong,nhưng thật đáng tiếc...",
        "PHONG:đáng tiếc,đáng tiếc cái gì?",
        "TRIỆU MỤC:ta và ngươi liên kết,giang sơn này nhất định là của chúng ta",
        "PHONG:A ,ngươi cái tên cặn bã này,ngươi ngay thay dầy cho ta còn không xứng",
        "TRIỆU MỤC:ha ha,ngươi đừng vội khoác lác,ngươi nghĩ với sức mạnh của ngươi có thể đánh bại được ta ư?",
        "PHONG:ha ha,triệu mục,ngươi đã phạm một sai lầm lớn,có biết không?",
        "TRIỆU MỤC:....cái gì",
        "PHONG:đó là ta  hận nhất là bị kẻ khác lợi dụng ta,kẽ đó sẽ chết",
        "TRIỆU MỤC:vậy thì hãy nếm thử sức mạnh ma lực kinh hoàng của ta",
        "TRIỆU MỤC:không thể nào.... chẳng nhẽ ta kết thúc thế này hay sao?",
        "PHONG:vẫn chưa kết thúc đâu,18 tầng địa ngục đang đợi ngươi đấy",
        "PHONG:lão bá,mối thù của bác,cháu đã thay bác trả,hi vọng linh hồn bác trên thiên đường có thể an lòng",
        "TUYẾT NHI:xem ra chúng ta đã chậm mất một bước,TRIỆU MỤC đã đạt được sức mạnh của ngọc bích",
        "PHONG:đừng lo,ta không tin là không giết chết được nó",
        "TUYẾT NHI:phong đại ca,huynh có thể không biết,loại ma lưc này rất đáng sợ,người phàm trần không thể chống lại được,vì khống chế ma lực,bộ tộc khoa lan đã tạo ra[ngọc thị]vũ khí thần,và chỉ có tộc trưởng mới được giữ nó",
        "PHONG:VẬY chẳng nhẽ chúng ta trói tay chờ chết sao",
        "TUYẾT NHI:muội thực sự không biết đối phó như thế nào,nếu ông còn sống thì tốt...",
        "PHONG:TUYẾT NHI,đầu tiên ta hãy ngăn kẻ có ma lực,và tộc trưởng của bộ lạc muội bảo vệ vũ khí",
        "TUYẾT NHI:ừ,đúng rồi.",
        "PHONG:vậy,triệu mục chắc dùng máu của muội để mở ma lực.",
        "UYẾT NHI:Ừ,muội cũng nghĩ như vậy.",
        "PHONG:vậy dòng máu của tộc trưởng đang chảy trong người muội có thể giúp ích được cho chúng ta,vậy muội hãy dùng máu của muội nhỏ lên đàn thần xem",
        "TUYẾT NHI:được",
        "TUYẾT NHI:PHONG đại ca,nhìn xem,có chữ,,{khi mặt trời mọc trên cấm địa,ta sẽ chỉ cho ngươi phương hướng}khi mặt trời mọc trên vùng cấm địa?là ý gì?",
        "PHONG:tuyết nhi,muội có chú ý đến trong vùng cấm địa có lưu trữ hỏa đàn",
        "TUYẾT NHI:đúng rồi,bật lửa hỏa đàn kia,thì[mặt trời mọc trên vùng cấm địa]rồi",
        "PHONG:đi,chúng ta nhanh đi.",
        "TUYẾT NHI:phong đại ca,nhìn xem,chữ biến rồi{ngọc long tiên.ĐẠO Ma}",
        "PHONG:xem ra ta phải đi đến ngọc long tiên 1 chuyến.tuyết nhi muội mất máu nhiều ,hãy là hãy dưỡng thương đi.",
        "TUYẾT NHI:được ,phong đại ca đi đường cẩn thận",
        "TUYẾT NHI:phong đại ca,huynh đã về rồi à",
        "PHONG:TUYẾT NHI,muội đợi ta rất lâu rồi phải ko?",
        "TUYẾT NHI:không có,muội chỉ lo cho huynh mà thôi...",
        "PHONG:nha đầu ngốc,à đúng rồi muội mau xem đây có phải là vũ khí thần của bộ tộc muội[bích thị]?",
        "TUYẾT NHI:A ,phong đại ca,huynh thật là lợi hại.chính là chiếc hộp này.muội mở ra xem...",
        "PHONG:BÁ THIÊN,hôm nãy sẽ là ngày dỗ của ngươi",
        "BÁ THIÊN:PHONG,ngươi đừng cho rằng ta sợ ngươi,ngươi thử nghĩ,chúng ta 2 hổ tranh đấu ,ắt có thương vong?",
        "PHONG:HỔ?theo ta ngươi quá lắm cũng như con chó điên thôi",
        "BÁ THIÊN:chó cùng rứt giậu,có bản lĩnh thì đuổi theo ta,anh em huynh đệ ta sẽ  an tươi nuốt sống ngươi",
        "ĐỐC QUÂN:ngươi dốt cuộc muốn gì?",
        "PHONG:có người muốn mua đầu ngươi",
        "’ĐỐC QUÂN:AI?",
        "PHONG:thứ lỗi,đây là bí mật hành sự của ta,hãy xuống địa phủ mà hỏi diêm vương",
        "ĐỐC QUÂN:HỖN SƯỢC,ngươi mạnh thế chứ mạnh nữa ,có thắng được lực lượng của ta",
        "PHONG:xem ra ngươi không thấy quan tài không dơi lệ,lại đây",
        "PHONG:không muốn chết thì hãy cút hết cho ta",
        "ĐỐC QUÂN:lũ chó này,hãy xem ta dạy dỗ bọn ngươi",
        "PHONG:ngươi nghĩ rằng ngươi còn cơ hội dạy dỗ bọn họ ư?",
        "ĐỐC QUÂN:mẹ kiếp,ngươi coi mạng ta là vô tích sự a,ta liều mạng với ngươi",
        "PHONG:người cao ngựa to thì lợi hại?ta sẽ cho ngươi thấy,[chấn lôi]",
        "PHONG:sao,bây giời công bằng rồi",
        "ĐỐC QUÂN:...ngươi ....ngươi dốt cuộc là ai?",
        "PHONG:ta là phong,hãy nhớ khuôn mặt này,kiếp sau đầu thai nhớ tìm ta mà báo thù",
        "PHONG:ta là phong,hãy nhớ khuôn mặt này,kiếp sau đầu thai nhớ tìm ta mà báo thù"
    };

    /**
     * Six labels for a level summary: completion time, total kills, total strangles, spirit pills
     * collected, gold collected and level rating. The ratings themselves are the five ranks named
     * in the last entry of gameplayHints.
     */
    public static final String[] summaryLabels = {
        "thời gian hoàn thành", "tổng giết địch", "tổng thắt cổ địch", "thu được linh đan", "thu được vàng", "đánh giá cửa"
    };

    /**
     * Fifteen skill descriptions in five groups of three, one group per skillNames entry in the
     * same order, with the effect rising within each group. Group s, step l (both from zero)
     * therefore sits at index 3*s + l. For example, the ice pillar is group 1, and step 2 gives
     * 3*1 + 2 = 5, the 300% damage entry. Group 0, step 0 gives index 0, the 80% pass-through.
     * Adding a step to one group would shift every later group's entries.
     */
    public static final String[] skillDescriptions = {
        "Xuyên qua các khoảng cách,lưc tấn công 80%",
        "Xuyên qua các khoảng cách,lưc tấn công 120%",
        "Xuyên qua các khoảng cách,lưc tấn công 180%",
        "Gọi băng trụ,150%thương tích, không hiệu quả đóng băng",
        "Gọi băng trụ,220%thương tích, không hiệu quả đóng băng",
        "Gọi băng trụ,300%thương tích, không hiệu quả đóng băng",
        "Tàng hình 8 giây,tàng hình tấn công kẻ thù",
        "Tàng hình 12 giây,tàng hình tấn công kẻ thù",
        "Tàng hình 15 giây,tàng hình tấn công kẻ thù",
        "Biến dạng 15 giây,tăng 20%thương tích",
        "Biến dạng 15 giây,tăng 35%thương tích",
        "Biến dạng 15 giây,tăng 50%thương tích",
        "GỌI quả cầu lửa,sẽ gây thương tích 200%",
        "GỌI quả cầu lửa,sẽ gây thương tích 280%",
        "GỌI quả cầu lửa,sẽ gây thương tích 360%"
    };

    /**
     * Twenty bonus descriptions following statNames order. Life, energy, damage reduction and
     * attack each get three tiers of 5, 10 and 20%, and strong attack gets +10, +25 and +50. Then
     * come three identical lifesteal texts and two identical recovery texts. Recovery, stat 6, has
     * entries only at indices 18 and 19, so a third tier has no slot within the twenty.
     */
    public static final String[] buffDescriptions = {
        "GIỚI hạn tăng thêm 5%lượng máu",
        "giới hạn tăng thêm 10%lượng máu",
        "giới hạn tăng thêm 20%lượng máu",
        "giới hạn tăng thêm 5%năng lượng",
        "giới hạn tăng thêm 10%năng lượng",
        "giới hạn tăng thêm 20%năng lượng",
        "giảm 5%thương tích",
        "giảm 10%thương tích",
        "giảm 20%thương tích",
        "thêm 5% lực tấn công",
        "thêm 10%lực tấn công",
        "thêm 20%lực tấn công",
        "thêm 10 đột kích",
        "thêm 25 đột kích",
        "thêm 50 đột kích",
        "hút máu",
        "hút máu",
        "hút máu",
        "tự động khôi phục",
        "tự động khôi phục"
    };

    /**
     * Five potion texts. The first four match potionNames by index: 30% and 100% health, then 30%
     * and 100% energy. Index 4 is a general note that health or energy potions are used
     * automatically, and it has no counterpart in potionNames.
     */
    public static final String[] potionDescriptions = {
        "PHỤC hồi 30%lượng máu",
        "phục hồi 100%lượng máu",
        "phục hồi 30%năng lượng",
        "phục hồi 100%năng lượng",
        "bình máu hoặc bình xanh sẽ tự động sử dụng."
    };

    /**
     * Ten quest objectives, one per chapter, in the same order as missionGoals but worded
     * differently. For example, index 2 in both arrays is rescuing the captive before he dies.
     * Reordering one array requires reordering the other to keep them aligned.
     */
    public static final String[] questObjectives = {
        "Ám sát BÁ THIÊN",
        "ám sát vua bình xuyên,tìm ngọc thị",
        "giải thoát cho hổ trước khi hổ chết",
        "ám sát Lý KHẢI,tìm ngọc thị",
        "cướp lại ngọc thị",
        "phá vỡ vòng vây của quân thù",
        "xông vào triệu phủ,cùng lúc cứu TUYẾT NHI",
        "ngăn cản TRIỆU MỤC đạt được năng lượng của ngọc thị",
        "tìm ra phương pháp tiêu diệt ác quỉ",
        "ám sát TRIỆU MỤC"
    };

    /**
     * Twenty entries forming ten pairs. For chapter k counted from zero, index 2k holds a
     * Vietnamese number word and index 2k+1 holds the chapter's title. Chapter 3 therefore reads
     * indices 6 and 7, "bốn" (four) and "ám sát" (assassination). chapterTitles uses the same
     * layout with digits in place of the number words.
     */
    public static final String[] stepLabels = {
        "một", "ủy thác", "hai", "báo thù", "ba", "Giải cứu", "bốn", "ám sát", "năm", "cướp ngọc", "sáu", "phá vây", "bẩy", "xông vào", "tám", "ngăn  cản", "chín", "tìm kiếm", "mười", "kết thúc"
    };

    /**
     * Six labels for cumulative totals: kills, strangles, beheading attacks, spirit pills, gems
     * and gold. Compared with summaryLabels, this list adds beheadings and gems and drops
     * completion time and rating, so the two arrays do not share an index scheme.
     */
    public static final String[] statisticLabels = {
        "tổng số giết địch", "tổng số thắt cổ địch", "tổng số tấn công cắt đầu địch", "tổng số linh đan thu được", "tổng số ngọc thạch thu được", "tổng số vàng thu được"
    };

    /**
     * Seven gem names matching statNames by index. The first five are 3-star life, energy,
     * protection, strength and destruction gems. They are followed by a lifesteal gem and a
     * recovery gem, whose names carry no star count.
     */
    public static final String[] gemDescriptions3Star = {
        "Ngọc thạch sinh mệnh 3 sao",
        "Ngọc thạch năng lượng 3 sao",
        "Ngọc Thạch bảo hộ 3 sao",
        "Ngọc Thạch lực lượng 3 sao",
        "Ngọc Thạch tàn phá 3 sao",
        "Ngọc Thạch hút máu",
        "Hồi phục ngọc thạch"
    };

    /**
     * Five 2-star gem names covering only the first five statNames, in the same order. Stat
     * indices 5 and 6, lifesteal and recovery, have no 2-star entry here.
     */
    public static final String[] gemDescriptions2Star = {
        "Ngọc thạch sinh mệnh 2 sao",
        "Ngọc thạch năng lượng 2 sao",
        "Ngọc thạch bảo hộ 2 sao",
        "Ngọc thạch lực lượng 2 sao",
        "Ngọc thạch tàn phá 2 sao"
    };

    /**
     * Nine purchase descriptions: unlock all content; full refill and revive with a level-up and
     * two small health potions; five demon boxes for weapon upgrades; five super health and five
     * super energy potions; jump to level 3; four times experience; reduced energy use for
     * freezing; a boss-related bonus with two of each super potion; and a special exchange noting
     * a count of three. These do not pair one-to-one with the five entries of shopItemNames.
     */
    public static final String[] itemUsageDescriptions = {
        "Lập tức mở ra tất cả nội dung, bí mật của bộ tộc, âm mưu động trời đang đợi bạn đi khám phá",
        "Lập tức bơm đầy bình máu năng lượng tại chỗ để hồi sinh,đồng thời tặng ( Nâng cấp nhân vật lên cấp 1) và (2 bình máu nhỏ)",
        "lập tức nâng cấp vũ khí dùng số lượng 5 chiếc hộp quỉ.",
        "thu được 5 bình máu siêu cấp và 5 bình Chân khí siêu cấp",
        "Trực tiếp nâng cấp nhân vật lên cấp 3",
        "Dũng cửu sinh đạt được 4 lần kinh nghiệm!",
        "Vĩnh cửu sinh có chức năng đóng băng nhưng thời gian tiêu hao năng lượng giảm 50%!",
        "thời gian tiêu diệt tên trùm! Đồng thời tặng mỗi loại 2 ( bình máu siêu cấp) và ( bình chân khí siêu cấp)",
        "Trao đổi mua bán đặc biệt, vĩnh cửu tiếp nhận trao đổi tặng phẩm( số lượng 3 lần) "
    };

    /**
     * Five short hints that pair by index with shopItemNames. Index 0 exchanges gold for items, 1
     * adds five demon boxes for weapon upgrades, 2 gives five super health and five super energy
     * potions, 3 raises the character to level 3, and 4 grants four times experience permanently.
     */
    public static final String[] itemUseHints = {
        "Dùng vàng để đổi vật phẩm.",
        "trực tiếp tăng thêm 5 hộp quỉ,dùng để nâng cấp vũ khí.",
        "Thu được 5 bình máu siêu cấp,và 5 bình chân khí siêu cấp",
        "trực tiếp nâng cấp cho nhân vật lên cấp 3",
        "vĩnh cửu sinh đạt 4 lần kinh nghiệm"
    };

    /**
     * Five shop item names, in the order that itemUseHints describes them: gold exchange,
     * thousand-year demon box, potion pack, instant three-level raise and four times experience.
     */
    public static final String[] shopItemNames = {
        "đổi vàng", "hộp quỉ ngàn năm", "Gói thuốc nước", "nâng liền lên 3 cấp", "4 lần kinh nghiệm"
    };

    /**
     * Same ten-pair layout as stepLabels, with the chapter number as a digit string at index 2k
     * and the title at 2k+1. For chapter k from zero, the first entry equals String.valueOf(k +
     * 1). For chapter 9 that gives indices 18 and 19, "10" and "kết thúc" (end).
     */
    public static final String[] chapterTitles = {
        "1", "ủy thác", "2", "báo thù", "3", "Giải cứu", "4", "ám sát", "5", "cướp ngọc", "6", "phá vây", "7", "xông vào", "8", "ngăn  cản", "9", "tìm kiếm", "10", "kết thúc"
    };
}
