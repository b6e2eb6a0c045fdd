/*
 * Builds the in-app help page as one scrolling Compose list. HelpScreen builds a fixed list of
 * HelpItem values once and records where each Section sits by its key. It then lays out a title
 * banner, a clickable table of contents, one row per item and a back button in a single
 * LazyColumn. Tapping a contents row starts a coroutine that looks up the section's position and
 * animates the shared LazyListState toward it. HelpItemView turns each HelpItem subtype into its
 * own styled row, so the content list stays plain data and all styling lives in one place.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.R
import kotlinx.coroutines.launch

/** 使用说明：最详细的帮助文档，带编号目录，点目录可快速跳转到对应章节。 */
@Composable
fun HelpScreen(onBack: () -> Unit) {
    // Scroll state shared by the LazyColumn and the contents click handlers. remember keeps the
    // same instance across recompositions, so programmatic scrolls act on the list that is on
    // screen.
    val listState = remember { LazyListState() }
    // animateScrollToItem is a suspend function, so click handlers need a coroutine scope. This
    // scope is tied to the composition and is cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    // Palette used by the banner and contents and passed down to HelpItemView. Changing a value
    // here recolors every place that takes it by parameter, but not the literal colors written
    // inline in HelpItemView.
    val green = AppColors.ThemeGreen
    val darkGreen = AppColors.ThemeDarkGreen
    val ink = Color(0xFF1F3A35)
    val muted = Color(0xFF46514E)
    val red = AppColors.FestivalRed
    val gold = AppColors.NationGold
    val blue = AppColors.IntlBlue

    // Help content as plain data, built once and kept by remember with no keys, so recomposition
    // never rebuilds it. The order here is the display order, and each Section's key is what the
    // contents rows look up to scroll.
    val items = remember {
        buildList {
            // A Section's key must match a tocKey entry to be reachable from the contents. Its no
            // is only the label drawn in the green circle.
            add(HelpItem.Section("1", "快速上手", "s1"))
            add(HelpItem.Step("1", "打开：首屏即日历页，顶部有一只小狗。"))
            add(HelpItem.Step("2", "选日期：点日历某天，「今日 / 我的 / 历史今日」三栏同步切换。"))
            add(HelpItem.Step("3", "看信息：日历显示农历/节日/节气；「今日」分节日、节气、国家日、国际日四行。"))
            add(HelpItem.Step("4", "录内容：在「我的」栏点纪念日/备忘/记事进入列表页，点右下角「＋新增XX」新增。"))
            add(HelpItem.Step("5", "玩录音：按住顶部小狗开始录音，松开自动存成一条「录音」备忘；轻点小狗可打开本说明。"))
            // A Tip carries its own color, which is used for the side bar, the text and a 12%
            // alpha background.
            add(HelpItem.Tip("「我的」栏展示一周内将到的纪念日；备忘与记事除了当日条目，还会把未到日期的条目按日期由近到远列出作待办提醒（带日期胶囊）。", green))

            add(HelpItem.Section("2", "首页导览", "s2"))
            add(HelpItem.Para("首页从上到下分为五块，随所选日期联动："))
            // The fifth argument picks the icon renderer in HelpItemView: "dog" and "calendar"
            // replace the emoji with a drawn image. When it is omitted, the emoji string itself is
            // shown.
            add(HelpItem.Feature("🐶", "顶部小狗", "轻点看说明 · 按住录音 · 松开保存", Color(0xFFF6FAF8), "dog"))
            add(HelpItem.Feature("🗓️", "日历", "月历 + 农历节气节日 + 三色记录标记", Color(0xFFF6FAF8), "calendar"))
            add(HelpItem.Feature("🔆", "今日", "节日 / 节气 / 国家日 / 国际日四行", Color(0xFFF6FAF8)))
            add(HelpItem.Feature("🎯", "我的", "纪念日 / 备忘 / 记事三类速览", Color(0xFFF6FAF8)))
            add(HelpItem.Feature("📜", "历史今日", "这一天发生过的中国历史", Color(0xFFF6FAF8)))
            add(HelpItem.Tip("点日历某天选中 · 点月份两侧 ‹ › 翻月 · 在日历上左右横滑切上/下月 · 点日历标题回到今天。", blue))

            add(HelpItem.Section("3", "日历", "s3"))
            add(HelpItem.Para("每格上方是公历日期，下方一行短标签，格底是你的记录标记。"))
            add(HelpItem.SubTitle("短标签"))
            add(HelpItem.Para("依次按优先级显示：农历节日 › 公历节日 › 节气 › 初一（显示\"X月\"）› 农历日。日历格仅显示节日和节气，国家日与国际日请到「今日」栏查看。超过 3 字自动省略；节日红色、节气青绿。"))
            add(HelpItem.SubTitle("记录标记（格底小图标）"))
            add(HelpItem.Bullet("◆ 纪念日    ★ 备忘    ● 记事"))
            add(HelpItem.Bullet("法定休息日（周末及元旦/春节/清明/劳动节/端午/中秋/国庆等）日期显示为红色，调休数据已内置。"))
            add(HelpItem.Bullet("非本月日期淡化显示，标记同步变淡。"))
            add(HelpItem.Bullet("一周从周一开始。"))

            add(HelpItem.Section("4", "今日 · 四分类", "s4"))
            add(HelpItem.Para("标题显示所选日期农历与干支生肖，内容分四行，顺序为节日 › 节气 › 国家日 › 国际日。每行可点击查看当年一览，点其中名称弹出简介。"))
            add(HelpItem.RowKV("节日", "农历/公历真正的节日（不含国家日、国际日）；没有则显示距最近节日天数。", red))
            add(HelpItem.RowKV("节气", "当天节气；没有则显示距最近节气天数。", green))
            add(HelpItem.RowKV("国家日", "国家级纪念日/主题日与消费者权益日等共 15 个（如 3·15、国家宪法日、国家公祭日）。", gold))
            add(HelpItem.RowKV("国际日", "国际/联合国纪念日（约 100 个）；没有则显示距最近国际日天数。", blue))

            add(HelpItem.Section("5", "我的 · 三类记录", "s5"))
            add(HelpItem.Para("列出所选日期相关条目，每类最多显示 4 条，点击整块或「还有 N 项」进入对应列表页。"))
            add(HelpItem.Feature("🎂", "纪念日 ◆", "一周内将到的纪念日与倒计时（今天/明天/还有 N 天/已过去 N 天）", Color(0xFFFFF9EA)))
            add(HelpItem.Feature("📌", "备忘 ★", "当日记的备忘，正文 + 附件，带附件数量标记 📎", Color(0xFFFDF0EF)))
            add(HelpItem.Feature("📝", "记事 ●", "当日记事，带附件数量标记 📎", Color(0xFFEEF4FB)))
            add(HelpItem.Tip("长按「我的」栏标题，弹出「数据备份与导入」面板；直接单击「我的」栏标题整行进入搜索页。", Color(0xFFE0A800)))

            // This section uses a non-numeric badge and key. The key is added to sectionKeys like
            // any other, but no tocKey entry names it, so no contents row scrolls here.
            add(HelpItem.Section("🔍", "全量搜索", "search"))
            add(HelpItem.Para("单击「我的」栏标题整行进入搜索页，输入关键词即可实时搜索，输入即出结果。"))
            add(HelpItem.SubTitle("搜索范围与语法"))
            add(HelpItem.Bullet("三类全量检索：同时搜索纪念日名称、备忘正文、记事正文，结果按三类分组显示，命中词高亮。"))
            add(HelpItem.Bullet("多关键词：多个词用空格分隔，全部命中才显示；不区分大小写。"))
            add(HelpItem.SubTitle("结果显示"))
            add(HelpItem.Bullet("顶部显示「共找到 N 条结果」；每类条目标出数量，无结果显示提示。"))
            add(HelpItem.Bullet("纪念日显示完整日期：公历为「YYYY年M月D日」，农历为「农历YYYY年M月D日」。"))

            add(HelpItem.Section("6", "列表页与录入", "s6"))
            add(HelpItem.Para("从「我的」任一入口进入独立列表页。页面可左右横滑切换三个视图：纪念日 → 备忘 → 记事，循环切换。"))
            add(HelpItem.SubTitle("新增按钮"))
            add(HelpItem.RowKV("＋新增XX / 收起", "右下角悬浮按钮：展开或收起录入表单（默认展开）。"))
            add(HelpItem.RowKV("同日合并", "同一天录入的多条记录自动合并到一张日期卡，卡内按 1. 2. 3. 编号展示，每条仍可单独编辑、删除、加附件。"))
            add(HelpItem.SubTitle("新增 / 编辑"))
            add(HelpItem.RowKV("📝 记事", "内容 + 日期，默认取首页所选日期；回车即保存；点 📎 加附件。"))
            add(HelpItem.RowKV("🎂 纪念日", "名称 + 历法（公历/农历）+ 日期；公农历可互相换算切换，保存后按到期天数显示倒计时或已过天数。"))
            add(HelpItem.RowKV("📌 备忘", "正文 + 日期 + 附件（可图片/拍照/录音/选文件），与记事完全一致。"))
            add(HelpItem.Tip("直接点列表条目，原文回填且可直接修改；编辑态多出「取消」按钮，保存按钮变「更新」。", blue))
            add(HelpItem.SubTitle("排序与删除"))
            add(HelpItem.Bullet("三类列表按年份分组，相邻年份不同底色分隔。"))
            add(HelpItem.Bullet("点条目右侧 ✕ 删除，弹统一确认框，删除后立即刷新。"))

            add(HelpItem.Section("7", "附件与录音", "s7"))
            add(HelpItem.Para("记事和备忘的录入框都支持 📎，点开菜单可添加："))
            add(HelpItem.RowKV("🖼️ 图片", "从相册选图，点缩略图放大预览。"))
            add(HelpItem.RowKV("📷 拍照", "调用相机现场拍照，自动作为附件存入。"))
            add(HelpItem.RowKV("🎤 录音", "现场录制，点缩略图播放。"))
            add(HelpItem.RowKV("📄 文件", "选择手机中的文件，点图标打开。"))
            add(HelpItem.Para("附件先进入待保存区，保存记事或备忘时一起存入；编辑态点「移除」只是暂时拿掉，点「取消」可完整回滚，点「更新」才真正删除；列表浏览态仅可点开查看。"))
            add(HelpItem.SubTitle("录音的两种方式"))
            add(HelpItem.Feature("🐶", "首页小狗", "按住开始，松开停止并自动存成一条「录音」备忘。", Color(0xFFEEF4FB), "dog"))
            add(HelpItem.Feature("🎤", "列表页录音", "在附件菜单点「🎤录音」开始，按钮变红后再点「⏹停止录音」结束，录好的音频附加到当前记录。", Color(0xFFEEF4FB)))
            add(HelpItem.Tip("首次录音会弹麦克风授权，请允许。录音中菜单下方有红字提示，点菜单里红色的「⏹停止录音」即可结束。", red))

            add(HelpItem.Section("8", "导入 / 导出", "s8"))
            add(HelpItem.Para("通过长按「我的」打开的「数据备份与导入」面板完成。导出时先勾选类目（纪念日 / 备忘 / 记事），再选格式（JSON / CSV / TXT / Markdown）。"))
            add(HelpItem.RowKV("JSON", "保留所选类目，可跨设备原样还原，兼容桌面版备份。"))
            add(HelpItem.RowKV("CSV", "带「类目」列的表格，Excel 可打开；仅含文字内容。"))
            add(HelpItem.RowKV("TXT / Markdown", "按类目分节、按日期与序号排列，适合阅读和归档。"))
            add(HelpItem.Tip("要连附件一起搬请选择 JSON 格式；CSV / TXT / Markdown 只有文字与附件名称。", blue))

            add(HelpItem.Section("9", "备份 / 导入", "s9"))
            add(HelpItem.Para("长按首页「我的」栏标题，打开「数据备份与导入」面板。支持按类目 + 格式导出，也可一键导入去重合并。"))
            // Step numbers are free text, so an arrow can appear in the round badge instead of a
            // digit.
            add(HelpItem.Step("↑", "数据导出：类目（可多选）与格式选项都在「数据导出」栏内；勾选后点「开始导出」。"))
            add(HelpItem.Step("↓", "数据导入：选择文件；系统自动识别格式与类目，确认后去重追加。"))
            add(HelpItem.Tip("导入按「日期 + 内容」去重，只追加新条目，现有数据一条都不会被清除。", green))
            add(HelpItem.Tip("长按首页最底部的「Designed by maplestudio」版权标识，弹出「数据清空」面板，二次确认后永久清空所选类目。", red))

            add(HelpItem.Section("10", "历史今日", "s10"))
            add(HelpItem.Para("首页卡片展示所选日期发生过的中国历史事件时间轴，随选中日期联动。内置 1440 条数据（含公元前事件），无需联网。"))
            add(HelpItem.Bullet("事件按年份排列，年份、描述与类型标签清晰标注。"))
            add(HelpItem.Bullet("随首页选中日期联动，点日历任意日期即可查看当天的历史事件。"))

            add(HelpItem.Section("11", "与 Windows 桌面版的联动 🖥️", "s11"))
            add(HelpItem.Para("手机端与 Windows 桌面版通过同一个备份文件互通：桌面版只编辑「记事」，导入时会把手机里的纪念日/备忘原样暂存，导出时一并带回。两端用同一格式 dingdang-full-backup.json，附件以 base64 内嵌，可跨设备完整迁移。目前为文件手动同步（离线可用）。"))

            add(HelpItem.Section("12", "桌面小部件", "s12"))
            add(HelpItem.Para("在桌面空白处双指捏合 → 窗口小工具 → 叮当记事，把 5×1 小部件拖到桌面。部件为黑底白字，第一行下方有一条淡线。左侧 48sp 大时钟、右侧三行：第一行「日期 星期 农历」，第二行依次是节日、节气、纪念日，以「名称(N日)」表示、当天加粗；第三行是最新备忘，语音可直接播放、普通备忘进入列表。右上齿轮进设置，右下麦克风录音。点击行为：时钟→所选应用，日期→日历，节日→所选应用，节气→所选应用，纪念日→纪念日列表；时钟、节日、节气的目标应用均需在部件设置「应用链接」中单独指定，未设置时点击会提示先去设置（不调用系统默认应用）。"))
            add(HelpItem.RowKV("● 图标按钮", "录音（麦克风，右下）：点一下开始录音，图标变红色、再点一次保存为今天的语音备忘，不跳转 App；设置（齿轮，右上）：进入小部件设置页。", red))
            add(HelpItem.RowKV("⚙ 小部件设置", "点部件设置图标进入设置页：顶部实时预览，拖动滑块调整文字大小（5 档）、背景透明度（100/80/60/40/20/0%）、文字行距（3 档）；可开启「描边」并选择颜色（8 色）、粗细（细/中/粗）与透明度（100/80/60/40/20%，与背景透明度同义，越透明越能透出下层）；「应用链接」一栏内可为时钟、节日、节气分别指定点击后打开的应用；可一键恢复默认。改动即时生效。", green))
            add(HelpItem.Tip("小部件设置仅从部件上的设置图标进入；设置改动即时刷新桌面，内容随备忘数据与日期变化自动更新。", green))

            add(HelpItem.Section("13", "常见问题", "s13"))
            add(HelpItem.Faq("Q：数据会上传到网络吗？", "A：不会。所有记录与附件都保存在手机本地；历史数据随应用内置。"))
            add(HelpItem.Faq("Q：换手机/重装后数据还在吗？", "A：不会自动保留。请用「备份/导入」提前迁移。"))
            add(HelpItem.Faq("Q：录音没反应？", "A：检查麦克风授权是否允许；授权后再按住小狗即可。"))
            add(HelpItem.Faq("Q：农历支持哪些年份？", "A：1900—2100 年。"))
            add(HelpItem.Faq("Q：「我的」栏为何看不到某条？", "A：纪念日展示一周内将到的；备忘/记事展示当日 + 未来待办 + 最近一条兜底；进列表页可看全部。"))
        }
    }

    // 目录项 -> 索引
    val sectionKeys = remember(items) {
        // Maps each Section key to its position in items. For example, "s1" maps to 0 and "s2"
        // maps to 7, after the five Steps and one Tip. Non-section items yield null and are
        // dropped. If two sections shared a key, toMap would keep the later index.
        items.mapIndexedNotNull { idx, item -> if (item is HelpItem.Section) item.key to idx else null }.toMap()
    }

    // Scaffold's innerPadding is applied first, so the list and its background stay inside the
    // area Scaffold reserves.
    Scaffold(topBar = { HelpScreenHeader(onBack, green) }) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(Color(0xFFF6FAF8)),
            state = listState
        ) {
            // LazyColumn index 0 is the title banner and index 1 is the contents card, so items[i]
            // is rendered at LazyColumn index i + 2.
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF3E0D4))
                        .padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("📖", fontSize = 40.sp)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "叮当记事 · 使用说明",
                        color = darkGreen,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        "最详细的帮助文档 · 共13章 · 点击目录可跳转",
                        color = green,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            // The only table of contents. tocNo, tocTitle and tocKey are parallel lists read at
            // the same position i, so they must stay the same length and order. tocNo drives the
            // loop, so a shorter tocTitle or tocKey would throw IndexOutOfBoundsException when the
            // card is composed.
            item {
                // 唯一的目录放这里；下面的正文用 Section 标题做锚点。
                val tocNo = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13")
                val tocTitle = listOf("快速上手", "首页导览", "日历", "今日 · 四分类", "我的 · 三类记录", "列表页与录入", "附件与录音", "导入 / 导出", "备份 / 导入", "历史今日", "与 Windows 桌面版联动", "桌面小部件", "常见问题")
                val tocKey = listOf("s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10", "s11", "s12", "s13")

                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Text(
                            "📑 目录",
                            color = darkGreen,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        Text(
                            "点击章节直接跳转",
                            color = Color(0xFF8A95A0),
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 2.dp, bottom = 8.dp)
                        )
                        // One row per contents entry. clickable is placed before the vertical
                        // padding, so the padded area is part of the tap target, and fillMaxWidth
                        // makes the full width tappable.
                        tocNo.forEachIndexed { i, no ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        scope.launch {
                                            val key = tocKey[i]
                                            // A key with no matching Section ends the coroutine
                                            // quietly, so the tap does nothing instead of
                                            // throwing.
                                            val t = sectionKeys[key] ?: return@launch
                                            // animateScrollToItem works in LazyColumn indices,
                                            // which count the banner and contents card ahead of
                                            // items, so items[t] sits at t + 2. Adding or removing
                                            // an item before itemsIndexed shifts where this lands.
                                            listState.animateScrollToItem(t + 2) // +2 跳过横幅与目录
                                        }
                                    }
                                    .padding(vertical = 6.dp)
                            ) {
                                // RoundedCornerShape(50) means 50 percent corners, which on this
                                // square 22dp box draws a circle behind the number.
                                Box(
                                    modifier = Modifier
                                        .size(22.dp)
                                        .clip(RoundedCornerShape(50))
                                        .background(Color(0xFFE8F4EE)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(no, color = darkGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                }
                                Spacer(Modifier.width(10.dp))
                                // weight(1f) gives the title all remaining width, which keeps the
                                // chevron pinned to the right edge.
                                Text(tocTitle[i], color = ink, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                Text("›", color = Color(0xFF8A95A0), fontSize = 16.sp)
                            }
                        }
                    }
                }
            }
            // Renders every content item in list order. The index is unused because each HelpItem
            // draws itself from its own fields.
            itemsIndexed(items) { _, item ->
                HelpItemView(item, green, darkGreen, red, gold, blue)
            }
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The page's own exit: it just invokes the onBack callback supplied by the
                    // caller.
                    Button(
                        onClick = onBack,
                        colors = ButtonDefaults.buttonColors(containerColor = green),
                        shape = RoundedCornerShape(30.dp),
                        modifier = Modifier.height(46.dp)
                    ) {
                        Text("  返回记录页", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                    Text(
                        "叮当记事 · 帮助文档结束",
                        modifier = Modifier.padding(top = 10.dp),
                        color = Color(0xFFB08DA9),
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

/** 帮助页的每一条内容 */
internal sealed class HelpItem {
    /**
     * Anchor entry: no is drawn in the circular badge, title is drawn beside it, and key is what
     * sectionKeys indexes for the contents rows.
     */
    data class Section(val no: String, val title: String, val key: String) : HelpItem()
    data class Para(val text: String) : HelpItem()
    data class SubTitle(val text: String) : HelpItem()
    data class Step(val no: String, val text: String) : HelpItem()
    data class Bullet(val text: String) : HelpItem()
    /**
     * k is drawn in a fixed 96dp column so values line up across consecutive rows. kColor defaults
     * to the same value as darkGreen.
     */
    data class RowKV(val k: String, val v: String, val kColor: Color = AppColors.ThemeDarkGreen) : HelpItem()
    /**
     * color drives the whole tip; there is no default, so every Tip must choose one.
     */
    data class Tip(val text: String, val color: Color) : HelpItem()
    data class Faq(val q: String, val a: String) : HelpItem()
    /**
     * t is the bold title, s the secondary line and bg the card fill. iconKind is matched against
     * "dog" and "calendar" in HelpItemView; any other value, including the empty default, draws
     * icon as text.
     */
    data class Feature(val icon: String, val t: String, val s: String, val bg: Color, val iconKind: String = "") : HelpItem()
    // iconKind: 留空用 icon 字符；"dog" 用卡通头像；"calendar" 用彩色日历
}

/**
 * Small pill label. clip comes before background so the white fill gets the 20dp rounded corners,
 * and the padding that follows places the text inside the pill.
 */
@Composable
private fun Chip(text: String, color: Color) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(horizontal = 12.dp, vertical = 5.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/** Placeholder art for the calendar feature row: one solid calendar-red tile. */
@Composable
private fun ColorfulCalendarIcon(modifier: Modifier) {
    Box(modifier.clip(RoundedCornerShape(5.dp)).background(Color(0xFFE74C3C)))
}

/**
 * Draws one HelpItem by branching on its subtype, so each subtype needs its own branch here to
 * appear. Colors arrive as parameters from HelpScreen, though several branches use fixed literal
 * colors instead.
 */
@Composable
internal fun HelpItemView(
    item: HelpItem,
    green: Color,
    darkGreen: Color,
    red: Color,
    gold: Color,
    blue: Color
) {
    when (item) {
        is HelpItem.Section -> {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 16.dp, end = 12.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 30dp circle filled with green; a 50 percent corner radius on a square box
                // yields a circle, sized to hold labels such as "10" or an emoji.
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(RoundedCornerShape(50))
                        .background(green),
                    contentAlignment = Alignment.Center
                ) {
                    Text(item.no, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Text(item.title, color = Color(0xFF1F3A35), fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        is HelpItem.Para -> Text(
            item.text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = Color(0xFF46514E),
            fontSize = 13.sp,
            lineHeight = 21.sp
        )
        is HelpItem.SubTitle -> Text(
            item.text,
            modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 2.dp),
            color = darkGreen,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        is HelpItem.Step -> Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Same circular badge technique as the contents rows, in a lighter fill. Alignment.Top
            // on the Row keeps the badge beside the first line when the text wraps.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFFE4F4EF)),
                contentAlignment = Alignment.Center
            ) {
                Text(item.no, color = darkGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) hands the text the width left after the badge and spacer, so long steps
            // wrap under themselves rather than under the badge.
            Text(item.text, modifier = Modifier.weight(1f), color = Color(0xFF46514E), fontSize = 13.sp, lineHeight = 20.sp)
        }
        is HelpItem.Bullet -> Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The bullet glyph is a separate Text, so wrapped lines of the body stay indented past
            // it.
            Text("•", modifier = Modifier.padding(end = 6.dp), color = green, fontSize = 16.sp)
            Text(item.text, modifier = Modifier.weight(1f), color = Color(0xFF46514E), fontSize = 13.sp, lineHeight = 20.sp)
        }
        is HelpItem.RowKV -> Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The fixed 96dp key width means long keys such as "＋新增XX / 收起" wrap inside that
            // column rather than pushing the value column.
            Text(
                item.k,
                modifier = Modifier.width(96.dp),
                color = item.kColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                item.v,
                modifier = Modifier.weight(1f),
                color = Color(0xFF55605C),
                fontSize = 12.sp,
                lineHeight = 19.sp
            )
        }
        is HelpItem.Tip -> Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(item.color.copy(alpha = 0.12f))
                .padding(12.dp)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top
        ) {
            // The 4dp accent bar spans the text only because the Row's height(IntrinsicSize.Min)
            // first fixes the row height to its content's intrinsic height. The Row is clipped,
            // tinted with the tip color at 12% alpha, then padded by 12dp, giving a rounded tinted
            // card with the bar inside it.
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(item.color, RoundedCornerShape(2.dp))
            )
            Spacer(Modifier.width(10.dp))
            // This Text has no weight, but a Row measures it with the width left after the bar and
            // spacer, so long tips wrap within the card.
            Text(item.text, color = item.color, fontSize = 12.sp, lineHeight = 19.sp)
        }
        is HelpItem.Faq -> Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        ) {
            // The question is bold in the dark ink color, and the answer sits 2dp below in a
            // lighter gray. Both texts come straight from the item, including their Q and A
            // prefixes.
            Text(item.q, color = Color(0xFF1F3A35), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(
                item.a,
                modifier = Modifier.padding(top = 2.dp),
                color = Color(0xFF55605C),
                fontSize = 12.sp,
                lineHeight = 19.sp
            )
        }
        is HelpItem.Feature -> Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(item.bg)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selects the icon by exact string match. "dog" shows the avatar drawable cropped to a
            // 28dp circle, "calendar" calls ColorfulCalendarIcon at 24dp, and anything else shows
            // the emoji at 22sp.
            when (item.iconKind) {
                "dog" -> Image(
                    painter = painterResource(R.drawable.avatar),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp).clip(RoundedCornerShape(50)),
                    contentScale = ContentScale.Crop
                )
                "calendar" -> ColorfulCalendarIcon(Modifier.size(24.dp))
                else -> Text(item.icon, fontSize = 22.sp)
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the title and subtitle column the remaining width after the icon
            // and spacer, so long subtitles wrap inside the card instead of widening it.
            Column(Modifier.weight(1f)) {
                Text(item.t, color = Color(0xFF1F3A35), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(item.s, color = Color(0xFF67736F), fontSize = 12.sp, lineHeight = 18.sp)
            }
        }
    }
}
