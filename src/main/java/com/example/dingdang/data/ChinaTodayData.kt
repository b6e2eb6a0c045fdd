/*
 * Events of Chinese history by month and day ("MM-dd"), read by the home page's history section.
 * year is negative before the common era; type is birth, death or event.
 */
package com.example.dingdang.data

/**
 * A read-only lookup table. It is built once, when the object is first accessed, and the shown
 * code never changes it.
 */
object ChinaTodayData {
    /**
     * The type defaults to "event" when the third argument is left out, so only the birth and
     * death entries name it.
     */
    data class Event(val year: Int, val text: String, val type: String = "event")

    /**
     * Keys are zero-padded, so a lookup must format the date the same way: March 5 is "03-05", not
     * "3-5". A day with no key has no entry, and Map.get returns null for it rather than an empty
     * list. Events sharing a day sit in one list in the order written; "01-01" holds 1912 before
     * 1979.
     */
    val events: Map<String, List<Event>> = mapOf(
        "01-01" to listOf(
            Event(1912, "中华民国成立，孙中山在南京就任临时大总统"),
            Event(1979, "中国与美国正式建立外交关系")
        ),
        "01-08" to listOf(Event(1976, "周恩来在北京逝世", "death")),
        "02-12" to listOf(Event(1912, "清帝溥仪退位，清朝统治结束")),
        "02-19" to listOf(Event(1997, "邓小平在北京逝世", "death")),
        "02-21" to listOf(Event(1972, "美国总统尼克松访华")),
        "03-05" to listOf(
            Event(1898, "周恩来出生", "birth"),
            Event(1963, "《人民日报》发表毛泽东“向雷锋同志学习”的题词")
        ),
        "03-12" to listOf(Event(1925, "孙中山在北京逝世", "death")),
        "04-17" to listOf(Event(1895, "中日签订《马关条约》")),
        "04-24" to listOf(Event(1970, "中国第一颗人造地球卫星东方红一号发射成功")),
        "05-04" to listOf(Event(1919, "北京学生举行示威游行，五四运动爆发")),
        "05-12" to listOf(Event(2008, "四川汶川发生 8.0 级地震")),
        "06-03" to listOf(Event(1839, "林则徐在虎门销毁鸦片")),
        "06-17" to listOf(Event(1967, "中国第一颗氢弹爆炸成功")),
        "07-01" to listOf(Event(1997, "中国政府对香港恢复行使主权")),
        "07-07" to listOf(Event(1937, "卢沟桥事变爆发，全面抗战开始")),
        "07-23" to listOf(Event(1921, "中国共产党第一次全国代表大会在上海开幕")),
        "08-01" to listOf(Event(1927, "南昌起义爆发")),
        "08-08" to listOf(Event(2008, "第 29 届夏季奥运会在北京开幕")),
        "08-15" to listOf(Event(1945, "日本宣布无条件投降")),
        "08-22" to listOf(Event(1904, "邓小平出生", "birth")),
        "08-29" to listOf(Event(1842, "中英签订《南京条约》")),
        "09-03" to listOf(Event(1945, "中国人民抗日战争胜利")),
        "09-09" to listOf(Event(1976, "毛泽东在北京逝世", "death")),
        "09-18" to listOf(Event(1931, "九一八事变爆发")),
        "09-28" to listOf(Event(-551, "孔子出生", "birth")),
        "10-01" to listOf(Event(1949, "中华人民共和国成立")),
        "10-10" to listOf(Event(1911, "武昌起义爆发，辛亥革命开始")),
        "10-15" to listOf(Event(2003, "杨利伟乘神舟五号飞船进入太空")),
        "10-16" to listOf(Event(1964, "中国第一颗原子弹爆炸成功")),
        "11-12" to listOf(Event(1866, "孙中山出生", "birth")),
        "12-12" to listOf(Event(1936, "西安事变爆发")),
        "12-13" to listOf(Event(1937, "侵华日军攻占南京，南京大屠杀开始")),
        "12-20" to listOf(Event(1999, "中国政府对澳门恢复行使主权")),
        "12-26" to listOf(Event(1893, "毛泽东出生", "birth"))
    )
}
