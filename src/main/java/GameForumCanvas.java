import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas hiển thị các màn hình thanh toán SMS, kết nối và bảng xếp hạng.
 *
 * <p>Việc gửi tin nhắn và tải dữ liệu xếp hạng được giao cho các đối tượng
 * riêng; canvas này chỉ theo dõi kết quả và vẽ giao diện.</p>
 */
public final class GameForumCanvas extends Canvas {

    /**
     * Holds one pending input: a game action for ordinary keys, a raw key code for softkeys, or -1
     * for none.
     */
    private int pendingAction;

	/** Trạng thái đang gửi tin nhắn tính phí. */
	private static final byte STATE_PROCESSING = (byte) 2;

	/** Trạng thái yêu cầu quay lại game. */
	private static final byte STATE_BACK_TO_GAME = (byte) 1;

	private Displayable previousDisplayable;

	/**
	 * Pixels scrolled, kept between 0 and contentHeight - viewHeight.
	 */
	private int scrollOffset;

	/** Đã khởi tạo dữ liệu xếp hạng chưa. */
	private boolean fetchHandled;

	/** Trang bảng xếp hạng đang xem. */
	private int pageIndex;

	private int screenWidth;

	/** Trạng thái hiện tại của màn hình. */
	private byte state;

	/** Chiều dài prompt softkey trái để vẽ nút. */
	private int leftPromptWidth;

	/** Dòng được tô sáng trong bảng xếp hạng. */
	private int highlightRow;

	/**
	 * History shown above the current message, starting with "> ". It is set to null once a final
	 * message has been placed in messageView.
	 */
	private String transcript;

	/** Mốc thời gian để tính thời gian chờ upload. */
	private long waitStartMillis;

	/** Thời điểm của lần cập nhật trước. */
	private long lastTick;

	private Font font;

	/** Thông báo chỉ có nút quay lại game. */
	private static final byte STATE_BACK_PROMPT = (byte) 3;

	/** Thông báo có hai nút gửi và hủy. */
	private static final byte STATE_FEE_POINT_INTRO_PROMPT = (byte) 4;

	private MIDlet midlet;

    private int dragThreshold;

	/** Liên kết kết nối. */
	private MoreGamesLink session;

	private GameCanvas resultListener;

	/**
	 * Nội dung tệp /soco.bin.
	 */
	private static String gameData;

	/** Tâm cột xếp hạng. */
	private int rankColumnX;

    /** Màn hình đang hoạt động. */
    private boolean isWaiting;

	/** Vận tốc cuộn. */
	private int scrollVelocity;

	/** Mã phím của các softkey. */
    private int softKeyLeft;

    private int softKeyRight;

	private int scoreColumnX;

	/** Thông báo có nút Top10 và nút quay lại game. */
	private static final byte STATE_TOP10_PROMPT = (byte) 8;

	private static final byte STATE_IDLE = (byte) 0;

	/** Chiều cao vùng text hiển thị. */
	private int viewHeight;

	/** Dịch vụ bảng xếp hạng. */
	private HttpRequester rankingTable;

	/** Tâm cột tên. */
	private int nameColumnX;

    private int rightPromptWidth;

	private static final byte STATE_RANKING_TABLE_PAGE = (byte) 9;

	/** Thông báo kết nối. */
	private static final byte STATE_INFO_PROMPT = (byte) 5;

	private SmsBilling feeClient;

	/** Toạ độ X lúc nhấn. */
	private int pressedX;

    /**
     * The fee point being paid, or -1 when there is none.
     */
    private int selectedId;

	/** Nội dung đang chờ xác nhận. */
	private String message;

	/** Phím cuộn đang giữ. */
	private int heldAction;

	/** Vùng văn bản cuộn được. */
	private TextLayout messageView;

	/**
	 * Two entries per row: the score at the even index and the name at the odd index.
	 */
	private String[] rows;

	private int screenHeight;

	private Display display;

	/**
	 * Font height plus 4 px of padding, stored in a byte.
	 */
	private byte lineHeight;

	/**
	 * A value of -1 in pointerX, pointerY, pressedX and pressedY means no press is active.
	 */
	private int pointerX;

    /**
     * 0 puts the confirming label on the left and the back label on the right. Any other value
     * swaps only the labels and touch zones. This class only ever assigns 0.
     */
    private int swapSoftKeys;

    private int pointerY;

    private int pressedY;

    /**
     * Pixel height of the current text or ranking rows; scrolling and the scrollbar apply only
     * when it exceeds viewHeight.
     */
    private int contentHeight;

	private static final byte STATE_TOPSCORES_UPLOAD = (byte) 10;


    /**
     * Khởi tạo toàn bộ màn hình, đọc dữ liệu game và cấu hình UI.
     *
     * @param midlet         MIDlet chủ
     * @param display        Display hiện tại
     * @param width          không dùng
     * @param height         không dùng
     * @param leftSoftKey    mã phím mềm trái
     * @param rightSoftKey   mã phím mềm phải
     * @param mediumProductId không dùng
     */
    public GameForumCanvas(MIDlet midlet, Display display, 
            int width, int height, int leftSoftKey, 
            int rightSoftKey, int mediumProductId)
    {
        this.midlet = midlet;

        // Lưu lại tham chiếu Display để điều hướng sau khi màn hình đóng.
        this.display = display;

        this.swapSoftKeys = 0;

        // Bật chế độ full-screen để vẽ lên toàn bộ diện tích màn hình.
        this.setFullScreenMode(true);

        // Layout uses a fixed 240 x 320 area; the width and height arguments are not read.
        this.screenWidth = 240;
        this.screenHeight = 320;

        // The font must exist before lineHeight, and lineHeight before any view height is
        // computed.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
                                 Font.SIZE_SMALL);

        this.lineHeight = (byte)(this.font.getHeight() + 4);
        // Thiết lập chiều cao dòng: line height = font height + 4 px đệm.

        this.softKeyLeft = leftSoftKey;
        // Mã keycode giả định cho softkey trái.

        this.softKeyRight = rightSoftKey;
        // Mã keycode giả định cho softkey phải.

        this.pendingAction = -1;
        // Không có tác vụ đang chờ xử lý.

        this.heldAction = -1;
        // Không có phím giữ trong quá trình chạy.

        this.pointerX = -1;
        this.pointerY = -1;
        this.pressedX = -1;
        this.pressedY = -1;
        this.dragThreshold = 10;
        // Ngưỡng kéo ngang để chuyển trang.

        loadGameData();

        // viewHeight is still 0 here; every show method recomputes it.
        this.messageView = new TextLayout();
        int[] tags = new int[2];
        tags[0] = 0xFFFF00;
        tags[1] = 0xFF0000;
        this.messageView.setDefaultColor(0x99CCCC);
        this.messageView.setArgs(tags);
        this.messageView.setFont(this.font);
        this.messageView.setSize(this.screenWidth - 8, this.viewHeight);

        // Tạo đối tượng xử lý thanh toán SMS.
        this.feeClient = new SmsBilling(midlet);

        this.selectedId = -1;
        // Không có điểm thanh toán nào được chọn tại thời điểm khởi tạo.

        this.session = new MoreGamesLink(midlet);

        this.rankingTable = new HttpRequester();

        // paint, handleAction and updateState have no case for STATE_IDLE, so only the background
        // and title are drawn until a show method runs.
        this.state = STATE_IDLE;
    }

	/**
     * Hiển thị canvas và khởi động vòng lặp cập nhật nền.
     */
	private void start() {
        // isWaiting is set before the loop thread starts. The current displayable is captured
        // before setCurrent(this), so it still refers to the screen to return to.
        this.isWaiting = true;
        this.previousDisplayable = null;
        this.previousDisplayable = this.display.getCurrent();
        this.display.setCurrent(this);
        new MainLoopThread(this, null).start();
	}

    /**
     * Hiển thị màn hình xác nhận gửi tin nhắn cho một điểm tính phí.
     *
     * @param requestId Mã điểm tính phí
     * @param listener  GameCanvas chờ kết quả
     */
    public final void showPaymentPrompt(int requestId, GameCanvas listener) {
        this.selectedId = requestId;
        this.resultListener = listener;

        // The text area lies between the title row and the softkey row with 4 px padding on each
        // side. With lineHeight 16 it is 320 - 32 - 8 = 280 px tall.
        this.viewHeight = this.screenHeight - (this.lineHeight << 1) - 8;
        this.messageView.setSize(this.screenWidth - 8, this.viewHeight);

        this.transcript = "> ";
        if (gameData != null) {
            System.out.println("1");
            this.message = lookupValue("计费点_描述_" + requestId);
            if (this.message != "") {
                System.out.println("2:" + this.message);
                this.message = this.message + this.feeClient.buildPrompt(
                                                                this.selectedId);
                // Lấy mô tả câu phí tương ứng rồi nối thêm đoạn nhắc người dùng xác nhận SMS.
                System.out.println("3:" + this.message);
                // errorMessage is checked after buildPrompt. When it is non-null, it replaces the
                // fee description, and only the back key is offered.
                if (SmsBilling.errorMessage != null) {
                    System.out.println("4");
                    this.message = "%c1%" + SmsBilling.errorMessage + "%c%";
                    this.messageView.setText(this.transcript + "%c1%" + 
                                            SmsBilling.errorMessage + "%c%");
                    this.showBackPrompt();
                    this.contentHeight = this.messageView.getTextHeight();
                    // When the text overflows, the layout is narrowed by 8 more px for the
                    // scrollbar. The height is then measured again because narrower text wraps
                    // onto more lines.
                    if (this.contentHeight > this.viewHeight) {
                        this.messageView.setSize(this.screenWidth - 16, 
                                                this.viewHeight);
                        this.contentHeight = this.messageView.getTextHeight();
                    }
                    this.scrollOffset = 0;
                } else {
                    this.showSendPrompt();
                }
            } else {
                this.message = "%c1%Error 401%c%";
                this.showBackPrompt();
            }
        } else {
            // gameData is null when /soco.bin could not be read, which gives Error 400 here and in
            // showConnectPrompt.
            this.message = "%c1%Error 400%c%";
            this.showBackPrompt();
        }

        this.messageView.setText(
                    this.transcript + "%c0%" + this.message + "%c%");
        this.contentHeight = this.messageView.getTextHeight();
        if (this.contentHeight > this.viewHeight) {
            this.messageView.setSize(this.screenWidth - 16, this.viewHeight);
            this.contentHeight = this.messageView.getTextHeight();
        }
        this.scrollOffset = 0;
        // start() comes last so the loop thread and the first paint see the finished state and
        // text.
        this.start();
    }

    /**
     * Kiểm tra trạng thái thanh toán một request nhất định.
     *
     * @param requestId Mã yêu cầu thanh toán
     * @return {@code true} nếu số lượt còn lại của điểm tính phí bằng 0
     */
    public final boolean isPaymentDone(int requestId) {
        // Payment counts as done only when getUsage reports 0 for this fee point.
        if (this.feeClient.getUsage(requestId) == 0) {
            return true;
        } else {
            return false;
        }
    }

	/**
     * @return true nếu liên kết kết nối khả dụng
     */
	public final boolean hasMoreGamesLink() {
        return this.session.isAvailable();
    }

	/**
     * Hiển thị màn hình kết nối.
     */
	public final void showConnectPrompt() {
        this.viewHeight = this.screenHeight - (this.lineHeight << 1) - 8;
        this.transcript = "> ";
        if (gameData != null) {
            if (this.session.isAvailable()) {
                this.message = this.session.description;
                if (this.swapSoftKeys == 0) {
                    // Prompt widths define the touch zones in pointerPressed, so they must match
                    // the labels paint draws for the state.
                    this.leftPromptWidth = this.font.stringWidth("kết nối");
                    this.rightPromptWidth = this.font.stringWidth(
                                                                "Quay lại game");
                } else {
                    this.leftPromptWidth = this.font.stringWidth(
                                                                "Quay lại game");
                    this.rightPromptWidth = this.font.stringWidth("kết nối");
                }
                this.state = STATE_INFO_PROMPT;
            } else {
                this.message = "%c1%Error 402%c%";
                this.showBackPrompt();
            }
        } else {
            this.message = "%c1%Error 400%c%";
            this.showBackPrompt();
        }

        this.messageView.setSize(this.screenWidth - 8, this.viewHeight);
        this.messageView.setText(
                    this.transcript + "%c0%" + this.message + "%c%");
        this.contentHeight = this.messageView.getTextHeight();
        if (this.contentHeight > this.viewHeight) {
            this.messageView.setSize(this.screenWidth - 16, this.viewHeight);
            this.contentHeight = this.messageView.getTextHeight();
        }
        this.scrollOffset = 0;
        this.start();
    }

	/**
     * Cấu hình danh sách bảng xếp hạng.
     *
     * @param rankings Danh sách bảng xếp hạng
     */
	public final void setRankings(String[] rankings) {
        this.rankingTable.setUrls(rankings);
    }

    /**
     * Gửi điểm thành tích của người chơi lên server xếp hạng.
     *
     * @param userId       không dùng
     * @param gameScore    Điểm số cần gửi
     */
    public final void startUpload(int userId, int gameScore) {
        this.viewHeight = this.screenHeight - (this.lineHeight << 1) - 8;

        // A null first table name means no ranking tables were set with setRankings.
        if (this.rankingTable.getUrl(0) == null) {
            // pageIndex -1 hides the Top10 label and makes the left softkey do nothing in the
            // Top10 prompt.
            this.highlightRow = -1;
            this.pageIndex = -1;
            this.isWaiting = true;
            this.previousDisplayable = this.display.getCurrent();
            this.display.setCurrent(this);
            new MainLoopThread(this, null).start();

            this.transcript = "> ";
            this.message = "%c1%Error 404%c%";
            this.messageView.setText(
                        this.transcript + "%c0%" + this.message + "%c%");
            this.scrollOffset = 0;
            this.showTop10Prompt();
        } else {
            this.pageIndex = 0;
            this.scoreToUpload = gameScore;
            // The returned value becomes highlightRow, a zero-based row counted from rank 1; -1
            // highlights no row.
            this.highlightRow = this.rankingTable.startRequest(this.scoreToUpload);
            this.transcript = "> ";
            this.message = "Đang upload";
            this.messageView.setText(
                        this.transcript + "%c0%" + this.message + "%c%");
            this.scrollOffset = 0;
            this.transcript = null;

            this.transcript = "> ";
            this.message = null;
            this.message = "Đang upload...";
            this.messageView.setText(
                        this.transcript + "%c0%" + this.message + "%c%");
            // This view is one line shorter than the prompt screens, lineHeight * 3 instead of two
            // lines.
            this.viewHeight = this.screenHeight - this.lineHeight * 3 - 8;
            this.state = STATE_TOPSCORES_UPLOAD;
            this.scrollOffset = 0;

            this.start();
        }
    }

	/**
     * Hiển thị bảng xếp hạng cho người chơi.
     */
	public final void showTopScores() {
        // The previous error is cleared so updateState does not read this fetch as failed.
        this.rankingTable.error = null;

        this.fetchHandled = false;
        // Four rows come off the height: title, table name, column heading and softkeys, plus 4 px
        // padding at top and bottom. With lineHeight 16 this is 320 - 64 - 8 = 248, so the rows
        // end at y 300.
        this.viewHeight = this.screenHeight - (this.lineHeight << 2) - 8;
        this.highlightRow = -1;
        this.pageIndex = 0;
        if (this.rankingTable.getUrl(this.pageIndex) == null) {
            this.transcript = "> ";
            this.pageIndex = -1;
            this.message = "%c1%Error 404%c%";
            this.messageView.setText(
                        this.transcript + "%c0%" + this.message + "%c%");
            this.showTop10Prompt();
            this.scrollOffset = 0;
        } else {
            // Rows are laid out at once from whatever results exist; updateState lays them out
            // again when the fetch ends.
            this.rankingTable.fetchAll();
            this.layoutRankings();
            this.state = STATE_RANKING_TABLE_PAGE;
        }

        this.start();
    }

	/**
     * Vẽ toàn bộ UI của màn hình theo từng trạng thái.
     */
    public final void paint(Graphics screen) {
        // Đảm bảo vẽ trên toàn bộ diện tích, bất kể clip ban đầu.
        screen.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Tô nền đen.
        screen.setColor(0);
        // Lấp đầy toàn bộ màn hình bằng màu đen nền.
        screen.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // Tô nền xanh cho khu vực nội dung chính.
        screen.setColor(0x336699);
        // Lấp đầy khu vực giữa toolbar trên và softkeys.
        screen.fillRect(0, this.lineHeight, this.screenWidth, 
                        this.screenHeight - (this.lineHeight << 1));

        screen.setFont(this.font);

        // Vẽ tiêu đề ở góc trên bên trái.
        screen.setColor(0x99CCCC);
        screen.drawString("Maple Play Hub", 2, 2, 
                             Graphics.LEFT | Graphics.TOP);
        switch (this.state) {
        case STATE_PROCESSING:
            // Đang gửi tin nhắn: chỉ hiển thị nội dung, không có softkey.
            this.drawScrollbar(screen);
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            // Once the text is taller than the view, it is drawn bottom-aligned so the newest line
            // stays visible. With lineHeight 16 and a text height of 400, the top is min(20, 320 -
            // 16 - 4 - 400) = -100, which puts the last line at y 300, just above the softkey row.
            this.messageView.paint(screen, 4, Math.min(this.lineHeight + 4, 
                                                   this.screenHeight - 
                                                   this.lineHeight - 4 - 
                                                   this.messageView.getTextHeight()));
            break;
        case STATE_BACK_PROMPT:
            // Trạng thái prompt lỗi: chỉ có thể thoát về GameCanvas.
            this.drawScrollbar(screen);
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            this.messageView.paint(screen, 4, this.lineHeight + 4 - 
                                                    this.scrollOffset);

            screen.setClip(0, this.screenHeight - this.lineHeight, 
                           this.screenWidth, this.lineHeight);
            screen.setColor(0x99CCCC);
            // Vẽ “Quay lại game” ở bên phải nếu swapSoftKeys = 0 hoặc bên trái nếu bị
            // hoán đổi.
            if (this.swapSoftKeys == 0) {
                screen.drawString("Quay lại game", this.screenWidth - 2, 
                                  this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                screen.drawString("Quay lại game", 2, this.screenHeight - 2, 
                                  Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
        case STATE_FEE_POINT_INTRO_PROMPT:
            // Trạng thái hướng dẫn gửi điểm câu phí: hiển thị lựa chọn Send/Hủy.
            this.drawScrollbar(screen);
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            this.messageView.paint(screen, 4, this.lineHeight + 4 - 
                                                    this.scrollOffset);
            // Vẽ thanh softkey dưới cùng để người dùng quyết định gửi hoặc hủy.
            screen.setClip(0, this.screenHeight - this.lineHeight, 
                           this.screenWidth, this.lineHeight);
            screen.setColor(0x99CCCC);
            // Đảm bảo vị trí “Send”, “Hủy” đúng theo cấu hình hoán đổi softkey.
            if (this.swapSoftKeys == 0) {
                screen.drawString("Send", 2, this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.LEFT);
                screen.drawString("Hủy", this.screenWidth - 2, 
                                  this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                screen.drawString("Hủy", 2, this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.LEFT);
                screen.drawString("Send", this.screenWidth - 2, 
                                  this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.RIGHT);
            }
            break;
        case STATE_TOP10_PROMPT:
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            // Vẽ nội dung chiếm không gian giữa toolbar và softkeys.
            this.messageView.paint(screen, 4, Math.min(this.lineHeight + 4, 
                                                   this.screenHeight - 
                                                   this.lineHeight - 4 - 
                                                   this.messageView.getTextHeight()));
            // Vẽ hàng softkey cuối cùng với phím tương ứng.
            screen.setClip(0, this.screenHeight - this.lineHeight, 
                           this.screenWidth, this.lineHeight);
            screen.setColor(0x99CCCC);
            // Vẽ label “Quay lại game” theo trạng thái hoán đổi.
            if (this.swapSoftKeys == 0) {
                if (this.pageIndex >= 0) {
                    screen.drawString("Top10", 2, this.screenHeight - 2,
                                      Graphics.BOTTOM | Graphics.LEFT);
                }
                screen.drawString("Quay lại game", this.screenWidth - 2, 
                                  this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                screen.drawString("Quay lại game", 2, this.screenHeight - 2,
                                  Graphics.BOTTOM | Graphics.LEFT);
                if (this.pageIndex >= 0) {
                    screen.drawString("Top10", this.screenWidth - 2, 
                                      this.screenHeight - 2,
                                      Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            break;
        case STATE_RANKING_TABLE_PAGE:
            int textWidth;
            if (this.contentHeight > this.viewHeight) {
                textWidth = this.screenWidth - 16;
            } else {
                textWidth = this.screenWidth - 8;
            }
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            screen.setColor(0xFFFF00);
            int y = this.lineHeight + 4;
            screen.drawString(this.rankingTable.getUrl(this.pageIndex), 
                                 this.screenWidth >> 1, y + 1, 
                                 Graphics.HCENTER | Graphics.TOP);
            
            y += this.lineHeight;
            screen.setColor(0x99CCCC);
            screen.fillRect(4, y, textWidth, 1);
            screen.setColor(0xFFFF00);
            screen.drawString("Xếp hạng", this.rankColumnX, y + 1,
                                 Graphics.HCENTER | Graphics.TOP);
            screen.drawString("Thành tích", this.scoreColumnX, y + 1,
                                 Graphics.HCENTER | Graphics.TOP);
            screen.drawString("Tên", this.nameColumnX, y + 1,
                                 Graphics.HCENTER | Graphics.TOP);
            screen.setColor(0x99CCCC);
            screen.fillRect(4, y + this.lineHeight, textWidth, 1);
            // Only the rows below are shifted by scrollOffset; the table name and column heading
            // above stay fixed.
            y -= this.scrollOffset;

            // The row clip starts below the heading, at lineHeight * 3 + 4. That is where the
            // first row lands when scrollOffset is 0, so scrolled rows slide under the heading.
            screen.setClip(4, this.lineHeight * 3 + 4, this.screenWidth - 8, 
                           this.viewHeight);

            if (this.rows != null) {
                // Pairs are read from the end of rows, so the last pair is shown first as rank 1.
                // With 10 pairs, i = 9 is display row 0, and it is the one highlighted when
                // highlightRow is 0.
                for (int i = (this.rows.length >> 1) - 1; i >= 0; i--) {
                    y += this.lineHeight;
                    if ((this.rows.length >> 1) - 1 - i == 
                           this.highlightRow) {
                        screen.setColor(0xFFFF00);
                    } else {
                        screen.setColor(0x99CCCC);
                    }
                    // A pair with a null score leaves a blank line because y has already advanced.
                    // A name is drawn only when its score is present.
                    if (this.rows[(i << 1) + 0] != null) {
                        screen.drawString(String.valueOf((this.rows.length >> 1) - i), 
                                             this.rankColumnX, y + 1,
                                             Graphics.HCENTER | Graphics.TOP);
                        screen.drawString(this.rows[(i << 1) + 0], 
                                             this.scoreColumnX, y + 1,
                                             Graphics.HCENTER | Graphics.TOP);
                        if (this.rows[(i << 1) + 1] != null) {
                            screen.drawString(this.rows[(i << 1) + 1], 
                                                 this.nameColumnX, y + 1,
                                                 Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
            }

            this.drawScrollbar(screen);

            screen.setClip(0, this.screenHeight - this.lineHeight, 
                           this.screenWidth, this.lineHeight);
            screen.setColor(0x99CCCC);
            // The page counter is drawn only when there is more than one table.
            if (this.rankingTable.getUrlCount() > 1) {
                screen.setColor(0x99CCCC);
                String counterText = (this.pageIndex + 1) + "/" + 
                                     this.rankingTable.getUrlCount();
                this.font.stringWidth(counterText);
                screen.drawString(counterText, this.screenWidth >> 1, 
                                     this.screenHeight - 2, 
                                     Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (this.swapSoftKeys == 0) {
                screen.drawString("Quay lại game", this.screenWidth - 2, 
                                     this.screenHeight - 2, 
                                     Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                screen.drawString("Quay lại game", 2, this.screenHeight - 2, 
                                     Graphics.LEFT | Graphics.BOTTOM);
            }
            break;
        case STATE_TOPSCORES_UPLOAD:
            // Trạng thái đang tải điểm lên.
            this.drawScrollbar(screen);
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            this.messageView.paint(screen, 4, this.lineHeight + 4 - 
                                               this.scrollOffset);
            break;
        case STATE_INFO_PROMPT:
            screen.setClip(4, this.lineHeight + 4, this.screenWidth - 8, 
                           this.viewHeight);
            this.messageView.paint(screen, 4, this.lineHeight + 4 - 
                                               this.scrollOffset);
            this.drawScrollbar(screen);

            screen.setClip(0, this.screenHeight - this.lineHeight, 
                           this.screenWidth, this.lineHeight);
            screen.setColor(0x99CCCC);
            if (this.swapSoftKeys == 0) {
                screen.drawString("kết nối", 2, this.screenHeight - 2, 
                                     Graphics.LEFT | Graphics.BOTTOM);
                screen.drawString("Quay lại game", this.screenWidth - 2, 
                                     this.screenHeight - 2, 
                                     Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                screen.drawString("Quay lại game", 2, this.screenHeight - 2, 
                                     Graphics.LEFT | Graphics.BOTTOM);
                screen.drawString("kết nối", this.screenWidth - 2, 
                                     this.screenHeight - 2, 
                                     Graphics.RIGHT | Graphics.BOTTOM);
            }
            break;
        }
    }

    /**
     * Ghi nhận phím bấm để xử lý trong hàm {@code handleAction}.
     *
     * @param keyCode Mã phím do MIDP cung cấp
     */
    public final void keyPressed(int keyCode) {
        // Softkeys keep their raw key code and every other key is mapped to a game action, because
        // handleAction compares pendingAction against both kinds. The softkey codes must therefore
        // differ from every game action value. Only the last key pressed before handleAction runs
        // is kept.
        if (keyCode != this.softKeyLeft && keyCode != this.softKeyRight) {
            this.pendingAction = this.getGameAction(keyCode);
            // Với phím không phải softkey, ánh xạ sang gameAction chuẩn (UP/DOWN/FIRE, ...).
        } else {
            // Softkey dùng trực tiếp mã keyCode.
            this.pendingAction = keyCode;
        }
    }
    
    /**
     * Nhả phím để dừng cuộn tự động.
     *
     * @param keyCode Mã phím nhả
     */
    public final void keyReleased(int keyCode) {
        if (keyCode != this.softKeyLeft && keyCode != this.softKeyRight) {
            // Mapped the same way as in keyPressed, so the result can be compared with heldAction,
            // which holds a game action.
            keyCode = this.getGameAction(keyCode);
        }
        
        // Chỉ dừng cuộn khi phím nhả trùng với phím đang giữ.
        if (keyCode == this.heldAction) {
            // Xóa held action để dừng cuộn và cho phép xử lý phím khác.
            this.heldAction = -1;

            // Reset scrollVelocity, dừng hành động cuộn tự động.
            this.scrollVelocity = -1;
        }

    }
    
    /**
     * Ghi toạ độ con trỏ khi kéo để xử lý drag.
     *
     * @param pointerX Toạ độ X con trỏ
     * @param pointerY Toạ độ Y con trỏ
     */
    public final void pointerDragged(int pointerX, int pointerY) {
        // Lưu lại vị trí hiện tại để tính delta trong handleDrag().
        this.pointerX = pointerX;
        this.pointerY = pointerY;
    }

    /**
     * Xử lý chạm để bắt đầu drag hoặc kích hoạt softkey ảo.
     *
     * @param pointerX Toạ độ X khi nhấn
     * @param pointerY Toạ độ Y khi nhấn
     */
    public final void pointerPressed(int pointerX, int pointerY) {
        // Nếu chạm rơi vào dải softkey phía dưới thì giả lập phím tương ứng.
        if (pointerY >= this.screenHeight - this.lineHeight) {
            // Kiểm tra nếu toạ độ X nằm trong vùng nhãn trái.
            if (pointerX <= this.leftPromptWidth + 8) {
                // A tap in the bottom row within 8 px past a label's width counts as that softkey.
                // When the labels are swapped, the left label belongs to softKeyRight, so each key
                // code keeps its meaning and only its position changes. Taps between the two zones
                // do nothing.
                if (this.swapSoftKeys != 0) {
                    this.pendingAction = this.softKeyRight;
                } else {
                    this.pendingAction = this.softKeyLeft;
                }

                // Kiểm tra nếu toạ độ X nằm trong vùng nhãn phải.
            } else if (pointerX >= this.screenWidth - this.rightPromptWidth - 
                                8) {
                if (this.swapSoftKeys == 0) {
                    this.pendingAction = this.softKeyRight;
                } else {
                    this.pendingAction = this.softKeyLeft;
                }
            }
        }

        // Ghi nhận toạ độ hiện tại làm điểm tham chiếu cho drag/scroll.
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        this.pressedX = pointerX;
        this.pressedY = pointerY;
    }

    /**
     * Tính vận tốc cuộn khi nhả con trỏ để tiếp tục hiệu ứng trượt.
     *
     * @param pointerX Toạ độ X khi nhả
     * @param pointerY Toạ độ Y khi nhả
     */
    public final void pointerReleased(int pointerX, int pointerY) {
        // Nếu nội dung dài hơn vùng hiển thị thì biến thành cuộn quán tính.
        if (this.contentHeight > this.viewHeight) {
            // Vận tốc cuộn được đặt gấp đôi quãng kéo chưa xử lý.
            this.scrollVelocity = this.pressedY - this.pointerY << 1;
        }

        // Reset toạ độ con trỏ để tránh sử dụng giá trị cũ.
        this.pointerX = -1;
        this.pointerY = -1;
        this.pressedX = -1;
        this.pressedY = -1;
        // Xoá phím đang hold để dừng cuộn nếu còn đang tiếp diễn.
        this.heldAction = -1;
    }

    /**
     * Thu hẹp vùng in văn bản và vẽ thanh cuộn dọc bên phải.
     *
     * @param g Đối tượng Graphics để vẽ
     */
    private void drawScrollbar(Graphics g) {
        // Nếu nội dung vẫn nằm gọn trong vùng hiển thị thì không cần vẽ scrollbar.
        if (this.contentHeight <= this.viewHeight) {
            // Returning here also means contentHeight is positive whenever it is used as a divisor
            // below.
            return;
        }

        // Mở rộng clip ra toàn màn để vẽ scrollbar ở mép phải.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The track and thumb start at y = screenHeight - lineHeight - 4 - viewHeight and span
        // viewHeight pixels, which matches the top of the text clip for every view height used
        // here. The thumb is offset by scrollOffset * viewHeight / contentHeight and is viewHeight
        // * viewHeight / contentHeight + 1 tall. With view 280, content 560 and offset 140, it
        // sits 70 px down and is 141 px tall. The clip is left at full screen, so callers set
        // their own clip before drawing anything else.
        g.setColor(0x99CCCC);
        // Vẽ khung rỗng của scrollbar.
        g.drawRect(this.screenWidth - 8, 
                   this.screenHeight - this.lineHeight - 4 - 
                   this.viewHeight, 4, this.viewHeight);
        // Vẽ con trượt với vị trí và chiều cao tỉ lệ theo nội dung.
        g.fillRect(this.screenWidth - 8, 
                   this.screenHeight - this.lineHeight -
                   4 - this.viewHeight + this.scrollOffset * this.viewHeight /
                   this.contentHeight, 4, 
                   this.viewHeight * this.viewHeight / this.contentHeight + 1);
    }

	/**
     * Tải tệp soco.bin chứa dữ liệu cấu hình.
     */
	private void loadGameData() {
        InputStream inStream = null;
        // The first pass only counts bytes so the buffer can be sized exactly; the resource is
        // then opened again for the real read.
        int fileSize = 0;
        // gameData is static and shared, so it is cleared first; a failed read then leaves it null
        // rather than holding an earlier instance's content.
        gameData = null;

        try {
            // A missing resource gives a null stream, and the read on it fails into the catch
            // below.
            inStream = this.getClass().getResourceAsStream("/soco.bin");

            // Đếm số byte của tệp.
            while (inStream.read() != -1) {
                fileSize++;
            }

            inStream.close();

            byte[] dataTab = new byte[fileSize];

            inStream = this.getClass().getResourceAsStream("/soco.bin");
            // Đọc toàn bộ file vào mảng byte để xử lý.
            new DataInputStream(inStream).readFully(dataTab);
            inStream.close();

            // Chuyển mảng byte sang String theo mã hóa UTF-8, đảm bảo tiếng Việt hiển thị đúng.
            gameData = new String(dataTab, "UTF-8");

        } catch (Exception e) {
            // Ignored
        }
	}

	/**
     * Tra cứu giá trị theo key từ dữ liệu game.
     *
     * @param key Khóa cần tìm
     * @return Giá trị tìm được hoặc chuỗi rỗng nếu không có
     */
	public static String lookupValue(String key) {
        // Kiểm tra điều kiện đầu vào: dữ liệu đã được tải và key không null.
		if ((gameData != null) && (key != null)) {
            // Tìm vị trí bắt đầu của key trong dữ liệu.
			int startKey = gameData.indexOf(key);

            // Nếu không tìm thấy key thì trả về chuỗi rỗng.
			if (startKey < 0) {
				// The key is found anywhere in the data, not only at line starts, and its first
				// occurrence wins.
				return "";
			} else {
                // Giá trị bắt đầu sau key và một ký tự phân cách.
                startKey += key.length() + 1;
                // Giá trị kết thúc trước dấu "\r\n".
                int endKey = gameData.indexOf("\r\n", startKey);

                // Nếu không tìm thấy dấu kết thúc giá trị, lấy đến cuối dữ liệu.
                if (endKey <= 0) {
                    // One character after the key is skipped as a separator, and the value runs to
                    // the next "\r\n" or to the end of the data. With data "k=v" and key "k", the
                    // value starts at 2, ends at 3 and is "v". The result is trimmed.
                    endKey = gameData.length();
                }

                // Nếu vị trí bắt đầu giá trị trùng với vị trí kết thúc thì giá trị rỗng.
					if (startKey == endKey) {
						return "";
					}

                // Tách giá trị từ vị trí bắt đầu đến kết thúc, loại bỏ khoảng trắng thừa.
					return gameData.substring(startKey, endKey).trim();
				}
			} else {
				// The same empty string is returned when the data did not load or the key is null,
				// so callers cannot tell these cases from a missing key.
				return "";
            }

    }

    /**
     * Điều chỉnh scrollOffset dựa trên phím hoặc vận tốc kéo.
     */
    private void updateScroll() {
        // Nếu phím lên được giữ: cuộn lên một dòng mỗi lần cập nhật.
        if (this.heldAction == Canvas.UP) {
            // While an arrow is held, the velocity is reset to one line per update. Scrolling runs
            // at a steady lineHeight pixels per update until keyReleased or pointerReleased clears
            // heldAction.
            this.scrollVelocity = -this.lineHeight;
        } else if (this.heldAction == Canvas.DOWN) {
            this.scrollVelocity = this.lineHeight;
            // Nếu phím xuống được giữ: cuộn xuống một dòng mỗi lần cập nhật.
        } else {
            // Nếu không giữ phím, áp dụng hiệu ứng giảm dần của vận tốc cuộn
            if (this.scrollVelocity > 0) {
                // With no held key, the velocity loses 2 px per update until it reaches 0, and it
                // decays before it is applied. If the last drag position is 20 px above the last
                // handled point, the velocity is 40, and the content moves a further 38 + 36 + ...
                // + 2 = 380 px. A velocity of -1 becomes 0 at once, so a key scroll ends without
                // another step.
                this.scrollVelocity = Math.max(0, this.scrollVelocity - 2);
            } else if (this.scrollVelocity < 0) {
                this.scrollVelocity = Math.min(0, this.scrollVelocity + 2);
            }
        }

        // Nếu vận tốc âm (cuộn lên).
        if (this.scrollVelocity < 0) {
            // Cập nhật offset thêm vận tốc nhưng không cho nhỏ hơn 0.
            this.scrollOffset = Math.max(0, this.scrollOffset + 
                                            this.scrollVelocity);
        } 
        // Nếu vận tốc dương (cuộn xuống).
        else if (this.scrollVelocity > 0) {
            // Cập nhật offset thêm vận tốc nhưng không vượt quá giới hạn trên (nội dung còn lại).
            this.scrollOffset = Math.min(this.contentHeight - 
                                            this.viewHeight, 
                                    this.scrollOffset + this.scrollVelocity);
        }
    }

	private void handleDrag() {
        // Chỉ xử lý khi con trỏ đã di chuyển khỏi điểm tham chiếu và đang nhấn.
        if ((this.pointerX != this.pressedX  || 
            this.pointerY != this.pressedY) &&
            this.pressedX >= 0) {
            // Nếu dịch chuyển theo trục dọc lớn hơn theo trục ngang thì xử lý cuộn nội dung.
            if (Math.abs(this.pressedY - this.pointerY) > 
                Math.abs(this.pressedX - this.pointerX)) {
                // Nếu nội dung có thể cuộn (tức là nội dung cao hơn chiều cao hiển thị)
                // thì cập nhật scrollOffset theo số pixel dịch chuyển.
                if (this.contentHeight > this.viewHeight) {
                    // Nếu dịch chuyển xuống (kéo nội dung lên, cuộn xuống) thì tăng scrollOffset.
                    if (this.pointerY < this.pressedY) {
                        this.scrollOffset = Math.min(this.contentHeight - 
                                                     this.viewHeight, 
                                                     this.scrollOffset + 
                                                     this.pressedY - 
                                                     this.pointerY);
                    // Nếu dịch chuyển lên (kéo nội dung xuống, cuộn lên) thì giảm scrollOffset.
                    } else if (this.pointerY > this.pressedY) {
                        this.scrollOffset = Math.max(0, 
                                                    this.scrollOffset + 
                                                    this.pressedY - 
                                                    this.pointerY);
                    }
                    // Đặt lại mốc thời gian chờ upload.
                    this.waitStartMillis = this.lastTick;
                    // Cập nhật lại vị trí kéo cuối cùng để xử lý tiếp.
                    this.pressedX = this.pointerX;
                    // The reference point moves to the current position, so each update applies
                    // only the movement since the previous one. pointerReleased turns the
                    // remainder into the fling velocity.
                    this.pressedY = this.pointerY;
                    // Returning skips the horizontal check. When the content fits the view, a
                    // mostly vertical drag does nothing and the reference point is kept.
                    return;
                }
            } else if (Math.abs(this.pressedX - this.pointerX) >= dragThreshold) {
                // Kéo ngang đủ xa được xem như phím trái/phải.
                if (this.pointerX < this.pressedX) {
                    // A mostly horizontal drag of at least dragThreshold pixels becomes LEFT or
                    // RIGHT, and equal distances count as horizontal. handleAction runs handleDrag
                    // before reading pendingAction, so the swipe is acted on in the same call.
                    this.pendingAction = Canvas.LEFT;
                } else  {
                    this.pendingAction = Canvas.RIGHT;
                }
                // Setting pressedX to -1 ends the gesture, so one swipe gives one action until the
                // next press.
                this.pressedX = -1;
            }
        }
	}

	/**
     * Hiển thị prompt chỉ có nút quay lại.
     */
	private void showBackPrompt() {
        if (this.swapSoftKeys == 0) {
            this.rightPromptWidth = this.font.stringWidth("Quay lại game");
        } else {
            this.leftPromptWidth = this.font.stringWidth("Quay lại game");
        }
        this.state = STATE_BACK_PROMPT;
    }

	/**
     * Hiển thị prompt có hai nút gửi và hủy.
     */
	private void showSendPrompt() {
        if (this.swapSoftKeys == 0) {
            this.leftPromptWidth = this.font.stringWidth("Send");
            this.rightPromptWidth = this.font.stringWidth("Hủy");
        } else {
            this.leftPromptWidth = this.font.stringWidth("Hủy");
            this.rightPromptWidth = this.font.stringWidth("Send");
        }
        this.state = STATE_FEE_POINT_INTRO_PROMPT;
    }

	/**
     * Hiển thị prompt có nút quay lại và nút Top10.
     */
	private void showTop10Prompt() {
        if (this.swapSoftKeys == 0) {
            this.leftPromptWidth = this.font.stringWidth("Top10");
            this.rightPromptWidth = this.font.stringWidth("Quay lại game");
        } else {
            this.leftPromptWidth = this.font.stringWidth("Quay lại game");
            this.rightPromptWidth = this.font.stringWidth("Top10");
        }
        this.state = STATE_TOP10_PROMPT;
    }

    /**
     * Chuẩn bị vị trí cột xếp hạng trước/sau thay đổi trang.
     */
    private void layoutRankings() {
        // Bề rộng tối thiểu của các cột là bề rộng tiêu đề.
        int leftColWidth = this.font.stringWidth("Xếp hạng");
        int midColWidth = this.font.stringWidth("Thành tích");
        int rightColWidth = this.font.stringWidth("Tên");
        
        // Lấy dữ liệu bảng xếp hạng hiện tại.
        this.rows = this.rankingTable.getResults();
        // Mỗi dòng chiếm hai phần tử trong mảng rows.
        this.contentHeight = (this.rows.length >> 1) * this.lineHeight;

        // Nếu nội dung vượt quá vùng hiển thị thì chừa lề phải để vẽ scrollbar.
        int textWidth;
        // contentHeight must be known before this choice, which narrows the table by 8 px to make
        // room for the scrollbar.
        if (this.contentHeight > this.viewHeight) {
            textWidth = this.screenWidth - 16;
        } else {
            textWidth = this.screenWidth - 8;
        }

        // Cột thứ hạng: lấy chiều rộng lớn nhất của chữ số.
        for (int i = this.rows.length >> 1; i > 0; i--) {
            // The rank column is as wide as the widest number from 1 to the row count, and never
            // narrower than its heading.
            leftColWidth = Math.max(leftColWidth, 
                                                this.font.stringWidth(
                                                                String.valueOf(i)));
        }

        // Cột điểm số: tìm chuỗi dài nhất trong mảng rows ở vị trí chẵn.
        for (int i = this.rows.length - 2; i >= 0; i -= 2) {
            if (this.rows[i] != null) {
                midColWidth = Math.max(midColWidth, 
                                            this.font.stringWidth(this.rows[i]));
            }
        }

        // Cột tên: tìm chuỗi dài nhất ở vị trí lẻ trong mảng rows.
        for (int i = this.rows.length - 1; i >= 0; i -= 2) {
            if (this.rows[i] != null) {
                rightColWidth = Math.max(rightColWidth, 
                                                this.font.stringWidth(this.rows[i]));
            }
        }

        // Khoảng đệm giữa các cột, tối thiểu 2 px.
        int gap = Math.max(2, 
                                textWidth - leftColWidth - midColWidth - 
                                rightColWidth >> 1);

        // Tính tọa độ X trung tâm cho từng cột để chuẩn bị vẽ.
        this.rankColumnX = 4 + (leftColWidth >> 1);
        // gap is half the width left over after the three columns, and at least 2 px; the
        // subtraction binds before >>. With textWidth 232 and columns 40, 60 and 80, the gap is
        // 26. That gives centers at 24, 100 and 196, and the name column ends at 236, the right
        // edge of the text area.
        this.scoreColumnX = 4 + leftColWidth + gap + (midColWidth >> 1);
        this.nameColumnX = 4 + leftColWidth + midColWidth + (gap << 1) + 
                              (rightColWidth >> 1);

        // Reset offset cuộn về 0 để hiển thị từ đầu trang.
        this.scrollOffset = 0;
        // Lưu chiều rộng prompt softkey trái/phải để nhận chạm.
        if (this.swapSoftKeys == 0) {
            this.leftPromptWidth = this.font.stringWidth("Top10");
            this.rightPromptWidth = this.font.stringWidth("Quay lại game");
        } else {
            this.leftPromptWidth = this.font.stringWidth("Quay lại game");
            this.rightPromptWidth = this.font.stringWidth("Top10");
        }
    }

    private int scoreToUpload;

 //==============Các phương thức truy cập===================================

    public static boolean isWaiting(GameForumCanvas listener) {
        // These static helpers take the canvas as a parameter, and the dummy arguments of the
        // setters are ignored.
        return listener.isWaiting;
    }

    public static byte getState(GameForumCanvas listener) {
        return listener.state;
    }

    public static int getSelectedId(GameForumCanvas listener) {
        return listener.selectedId;
    }

    public static SmsBilling getFeeClient(GameForumCanvas listener) {
        return listener.feeClient;
    }

    public static GameCanvas getResultListener(GameForumCanvas listener) {
        return listener.resultListener;
    }

    public static void clearSelection(GameForumCanvas listener, int dummy) {
        listener.selectedId = -1;
    }

    public static void resetState(GameForumCanvas listener, byte dummy) {
        listener.state = STATE_IDLE;
    }

    public static Display getDisplay(GameForumCanvas listener) {
        return listener.display;
    }

    public static Displayable getPrevious(GameForumCanvas listener) {
        return listener.previousDisplayable;
    }

    public static void clearWaiting(GameForumCanvas listener, boolean dummy) {
        listener.isWaiting = false;
    }

    /**
     * Xử lý phím đang chờ theo trạng thái hiện tại.
     */
    public static void handleAction(GameForumCanvas listener) {
        switch (listener.state) {
            case STATE_BACK_PROMPT:
                listener.handleDrag();

                // softKeyRight always means back or cancel, and softKeyLeft always means the
                // confirming action, whichever side their labels are drawn on.
                if (listener.pendingAction == listener.softKeyRight) {
                    // Only the state changes here; the current displayable is left as it is.
                    listener.state = STATE_BACK_TO_GAME;

                } else if (listener.contentHeight > listener.viewHeight) {
                    // Arrow keys start a held scroll only when the content is taller than the
                    // view, which keeps updateScroll's upper bound non-negative.
                    if (listener.pendingAction == Canvas.DOWN || 
                        listener.pendingAction == Canvas.KEY_NUM8) {
                        listener.heldAction = Canvas.DOWN;
                    } else if (listener.pendingAction == Canvas.UP || 
                               listener.pendingAction == Canvas.KEY_NUM2) {
                        listener.heldAction = Canvas.UP;
                    }
                }
                break;

            case STATE_FEE_POINT_INTRO_PROMPT:
                listener.handleDrag();

                if (listener.pendingAction == listener.softKeyLeft) {
                    // Phím trái - gửi SMS thanh toán.
                    listener.feeClient.startWorker(listener.selectedId);
                    // The prompt just confirmed is added to the transcript, followed by the %n%
                    // marker and a new "> " prefix, so the history stays above the progress text.
                    String illegalString = listener.transcript;

                    listener.transcript = illegalString + listener.message 
                                              + "%n%> ";
                    listener.message = null;
                    listener.message = "Đang gửi";
                    listener.messageView.setText(
                                listener.transcript + "%c0%" + listener.message 
                                                          + "%c%");
                    // handleAction has no case for STATE_PROCESSING, so keys are discarded until
                    // updateState sees the worker stop.
                    listener.state = STATE_PROCESSING;
                } else if (listener.pendingAction == listener.softKeyRight) {
                    listener.state = STATE_BACK_TO_GAME;
                } else if (listener.contentHeight > listener.viewHeight) {
                    if (listener.pendingAction == Canvas.DOWN || 
                        listener.pendingAction == Canvas.KEY_NUM8) {
                        listener.heldAction = Canvas.DOWN;
                    } else if (listener.pendingAction == Canvas.UP || 
                               listener.pendingAction == Canvas.KEY_NUM2) {
                        listener.heldAction = Canvas.UP;
                    }
                }
                break;

            case STATE_INFO_PROMPT:
                listener.handleDrag();

                if (listener.pendingAction == listener.softKeyLeft) {
                    // The app ends right after the link is opened; notifyDestroyed does not call
                    // destroyApp.
                    listener.session.openLink();
                    listener.midlet.notifyDestroyed();
                } else if (listener.pendingAction == listener.softKeyRight) {
                    listener.state = STATE_BACK_TO_GAME;
                } else if (listener.contentHeight > listener.viewHeight) {
                    if (listener.pendingAction == Canvas.DOWN || 
                        listener.pendingAction == Canvas.KEY_NUM8) {
                        listener.heldAction = Canvas.DOWN;
                    } else if (listener.pendingAction == Canvas.UP || 
                               listener.pendingAction == Canvas.KEY_NUM2) {
                        listener.heldAction = Canvas.UP;
                    }
                }
                break;

            case STATE_TOP10_PROMPT:
                // Nếu nhấn trái và có trang xếp hạng -> chuyển sang màn hiển thị.
                if (listener.pendingAction == listener.softKeyLeft && 
                    listener.pageIndex >= 0) {
                    // viewHeight must be set before layoutRankings, which chooses the text width
                    // by comparing contentHeight with it.
                    listener.viewHeight = listener.screenHeight - 
                                         (listener.lineHeight << 2) - 8;

                    listener.layoutRankings();
                    listener.state = STATE_RANKING_TABLE_PAGE;
                } else if (listener.pendingAction == listener.softKeyRight) {
                    listener.state = STATE_BACK_TO_GAME;
                }
                break;

            case STATE_RANKING_TABLE_PAGE:
                listener.handleDrag();

                if (listener.pendingAction == KEY_NUM6 || 
                    listener.pendingAction == Canvas.RIGHT ||
                    listener.pendingAction == KEY_NUM4 ||
                    listener.pendingAction == Canvas.LEFT) {
                    if (listener.rankingTable.getUrlCount() > 1) {
                        if (listener.pendingAction == KEY_NUM6 || 
                            listener.pendingAction == Canvas.RIGHT) {
                            // Pages wrap in both directions. With 3 tables, RIGHT from page 2
                            // gives 0, and LEFT from page 0 gives (0 + 3 - 1) % 3 = 2. Adding the
                            // count first keeps the % operand from going negative.
                            listener.pageIndex = (listener.pageIndex + 1) % 
                                                  listener.rankingTable.getUrlCount();
                        } else if (listener.pendingAction == KEY_NUM4 || 
                                   listener.pendingAction == Canvas.LEFT) {
                            listener.pageIndex = (listener.pageIndex + 
                                              listener.rankingTable.getUrlCount() - 1) % 
                                                  listener.rankingTable.getUrlCount();
                        }
                        // The uploaded score's highlight is cleared on any page change and is not
                        // restored on returning to the first page.
                        listener.highlightRow = -1;
                        listener.layoutRankings();
                        listener.scrollOffset = 0;
                    }
                } else if (listener.pendingAction == listener.softKeyRight) {
                    listener.state = STATE_BACK_TO_GAME;
                } else if (listener.contentHeight > listener.viewHeight) {
                    if (listener.pendingAction == Canvas.DOWN || 
                        listener.pendingAction == Canvas.KEY_NUM8) {
                        listener.heldAction = Canvas.DOWN;
                    } else if (listener.pendingAction == Canvas.UP || 
                               listener.pendingAction == Canvas.KEY_NUM2) {
                        listener.heldAction = Canvas.UP;
                    }
                }
                break;

            default:
                break;
        }
        // Cleared after every call, so a key the current state does not use is dropped rather than
        // kept for a later state.
        listener.pendingAction = -1;
    }

    /**
     * Cập nhật trạng thái nền: theo dõi kết quả gửi, tải và cuộn.
     */
    public static void updateState(GameForumCanvas listener) {
        String data;
        long tick;

        switch (listener.state) {
            case STATE_BACK_PROMPT:
                listener.updateScroll();
                break;

            case STATE_FEE_POINT_INTRO_PROMPT:
                listener.updateScroll();
                break;

            case STATE_INFO_PROMPT:
                listener.updateScroll();
                break;

            case STATE_TOPSCORES_UPLOAD:
                // lastTick advances only in this state, and handleDrag copies it into
                // waitStartMillis.
                tick = listener.lastTick;
                listener.lastTick = System.currentTimeMillis();

                // Bỏ qua các khoảng dừng dài (ví dụ khi ứng dụng bị tạm ngưng).
                if (listener.lastTick - tick >= 1000) {
                    // Gaps of a second or more between updates move waitStartMillis forward by the
                    // whole gap, so pauses do not count toward the 30 s timeout below. If lastTick
                    // and waitStartMillis are both still 0 when an upload starts, the first update
                    // sets waitStartMillis to the current time, and the wait counts from there.
                    listener.waitStartMillis += listener.lastTick - tick;
                }

                // busy false means the upload has ended and done separates success from failure.
                // When a response text is present, it replaces the default message in both cases.
                if (!listener.rankingTable.busy) {
                    listener.transcript = "> ";
                    listener.message = null;

                    if (listener.rankingTable.done) {
                        if (listener.rankingTable.response != null) {
                            listener.message = listener.rankingTable.response;
                        } else {
                            listener.message = "%c0%Upload thành công, quay lại game%c%";
                        }
                        listener.showBackPrompt();
                    } else {
                        if (listener.rankingTable.response != null) {
                            listener.message = listener.rankingTable.response;
                        } else {
                            listener.message = "%c1%" + listener.rankingTable.error + 
                                                    "%c%";
                        }
                        listener.showBackPrompt();
                    }
                    listener.messageView.setText(
                            listener.transcript + listener.message);

                    listener.contentHeight = listener.messageView.getTextHeight();

                    if (listener.contentHeight > listener.viewHeight) {
                        listener.messageView.setSize(listener.screenWidth - 16, 
                                                 listener.viewHeight);
                        listener.contentHeight = listener.messageView.getTextHeight();
                    }
                    listener.scrollOffset = 0;
                } else {
                    // After 30000 ms of busy updates the screen switches to the back prompt with a
                    // network message added to the transcript. The request in rankingTable is not
                    // stopped here. Once the state has left STATE_TOPSCORES_UPLOAD, its result is
                    // no longer read.
                    if (listener.lastTick - listener.waitStartMillis >= 30000) {
                        data = listener.transcript;

                        listener.transcript = data 
                                                  + "%c1%Kết nối gián đoạn, hãy kiểm tra mạng" + 
                                                      "%c%";
                        listener.messageView.setText(listener.transcript);
                        listener.transcript = null;
                        listener.message = null;

                        listener.showBackPrompt();
                    }
                }
                break;

            case STATE_PROCESSING:

                if (listener.feeClient.isRunning() == false) {
                    // sendSucceeded and errorMessage are static fields of SmsBilling and are
                    // shared by all its instances.
                    if (SmsBilling.sendSucceeded == true) {
                        // A usage count of 0 means this fee point needs no more messages.
                        // Otherwise the send prompt is shown again for the next one, with the
                        // earlier lines kept in the transcript.
                        if (listener.feeClient.getUsage(listener.selectedId) == 0) {
                            data = listener.transcript;

                            listener.transcript = data+ 
                                                  "%c0%Đã gửi, quay lại game" + 
                                                      "%c%";
                            listener.messageView.setText(listener.transcript);
                            listener.transcript = null;
                            listener.message = null;

                            listener.showBackPrompt();
                        } else {
                            data = listener.transcript;

                            listener.transcript = data
                                                      + "Gửi thành công%n%" + 
                                                          "> ";
                            listener.message = null;
                            listener.message = listener.feeClient.buildPrompt(listener.
                                                                                    selectedId) + 
                                                   "Tiếp tục?";
                            listener.messageView.setText(
                                        listener.transcript + "%c0%" + listener.message + 
                                                                "%c%");
                            listener.showSendPrompt();
                        }
                    } else {
                        data = listener.transcript;

                        listener.transcript = data
                                                  + "%c1%Gửi không thành công, hãy kiểm tra mạng";
                        listener.messageView.setText(listener.transcript);
                        listener.transcript = null;
                        listener.message = null;

                        listener.showBackPrompt();
                    }
                    // The worker is released after every finished send, successful or not, before
                    // a new startWorker can come from the send prompt.
                    listener.feeClient.releaseWorker();
                }

                listener.contentHeight = listener.messageView.getTextHeight();

                if (listener.contentHeight > listener.viewHeight) {
                    listener.messageView.setSize(listener.screenWidth - 16, 
                                                 listener.viewHeight);
                    listener.contentHeight = listener.messageView.getTextHeight();
                }
                // The processing paint ignores scrollOffset and bottom-aligns the text, so the
                // offset is pinned to its maximum to keep the scrollbar thumb at the bottom. If
                // the state has just changed to a prompt, that prompt opens already scrolled to
                // the newest line.
                listener.scrollOffset = Math.max(0, 
                                                 listener.contentHeight - 
                                                 listener.viewHeight);
                break;

            case STATE_RANKING_TABLE_PAGE:

                // Xử lý kết quả tải một lần sau khi dịch vụ xếp hạng hoàn tất.
                if (listener.fetchHandled == false) if (listener.rankingTable.busy == 
                                                               false) {
                    // Results are handled once per showTopScores call; afterwards fetchHandled
                    // stays true and only scrolling runs. If finished is false here, the fetch
                    // ended without results and its error text is shown.
                    if (listener.rankingTable.finished == true) {
                        // The back-prompt height is set first for the error branches; the success
                        // branch switches to the table height before layoutRankings.
                        listener.viewHeight = listener.screenHeight - 
                                                 (listener.lineHeight << 1) - 8;

                        listener.highlightRow = -1;
                        listener.pageIndex = 0;

                        if (listener.rankingTable.getUrl(listener.pageIndex) == 
                               null) {
                            listener.transcript = null;

                            listener.transcript = "> ";
                            listener.message = null;
                            listener.message = "%c1%Error 404%c%";
                            listener.messageView.setText(
                                        listener.transcript + "%c0%" + listener.message + 
                                                                "%c%");
                            listener.showBackPrompt();

                            listener.contentHeight = listener.messageView.getTextHeight();

                            if (listener.contentHeight > listener.viewHeight) {
                                listener.messageView.setSize(
                                            listener.screenWidth - 16, 
                                                 listener.viewHeight);
                                listener.contentHeight = listener.messageView.getTextHeight();
                            }
                            listener.scrollOffset = 0;
                        } else if (listener.rankingTable.error != null) {
                            listener.transcript = null;
                            listener.transcript = listener.rankingTable.error;
                            listener.messageView.setText(listener.transcript);

                            listener.showBackPrompt();

                            listener.contentHeight = listener.messageView.getTextHeight();

                            if (listener.contentHeight > listener.viewHeight) {
                                listener.messageView.setSize(
                                            listener.screenWidth - 16, 
                                                 listener.viewHeight);
                                listener.contentHeight = listener.messageView.getTextHeight();
                            }
                            listener.scrollOffset = 0;
                        } else {
                            listener.viewHeight = listener.screenHeight - 
                                                     (listener.lineHeight << 2) - 8;
                            listener.layoutRankings();
                        }
                    } else {
                        listener.transcript = null;
                        listener.transcript = listener.rankingTable.error;
                        listener.messageView.setText(listener.transcript);

                        listener.showBackPrompt();

                        listener.contentHeight = listener.messageView.getTextHeight();
                        if (listener.contentHeight > listener.viewHeight) {
                            listener.messageView.setSize(listener.screenWidth - 
                                                              16, 
                                                                     listener.viewHeight);
                            listener.contentHeight = listener.messageView.getTextHeight();
                        }
                        listener.scrollOffset = 0;
                    }
                    listener.fetchHandled = true;
                }
                listener.updateScroll();
                break;

            default:

                break;
        }
    }

}
