/*
 * Resolves the names that game scripts use (temp, choice, money, level and indexed forms such as
 * event[n]) to live game values, and writes results back into the event byte table or temp.
 * Arithmetic strings go through arithValue, and conditions go through conditionIsTrue. Each one
 * strips an outer prefix and parentheses, splits at the first top-level operator and recurses into
 * both sides until only a single name or comparison is left. parseStr fills {int name}
 * placeholders in text. The getInt, getBool, getString and getArray methods decode a 16-bit
 * parameter into a 3-bit type code and a 13-bit index or constant into the expression table. The
 * isNot and minus flags are side outputs of the strip helpers and are read right after each call.
 */
package com.alnebex.xd_jpqk;

import java.util.Vector;

/**
 * 脚本变量的实现
 */
public final class Variable
{
    static final int SCRIPTVARMAX = 300;
    /**
     * Backing store for event[n]. It is read and written through the array syntax, so the index
     * must lie in 0..SCRIPTVARMAX-1, and stored values are narrowed to a byte, which gives the
     * range -128..127.
     */
    static byte[] scriptVar = new byte[SCRIPTVARMAX];           //脚本变量

    /**
     * The one free scalar that scripts can both assign and read, under the name "temp".
     */
    static int temp;

    /**
     * Set by getSubString when an odd number of '!' come before a fully parenthesised group.
     * conditionIsTrue copies it at once, because its recursive calls overwrite it.
     */
    private static boolean isNot = false;                //用于判断当前验证是否为否定
    /**
     * Set by getSubString_Var when the text starts with '^'. arithValue copies it at once, because
     * nested calls reset it.
     */
    private static boolean minus = false;                //用于判断当前值是否取负
    /**
     * Type codes kept in the top three bits of a packed parameter, so each code fits 0..7.
     */
    private static final short T_IEXP = 0;
    private static final short T_BEXP = 1;
    private static final short T_STR = 2;
    private static final short T_ARRAY = 3;
    private static final short T_INT_B = 4;
    private static final short T_INT = 5;
    private static final short T_INT_M = 6;
    private static final short T_BOOL = 7;


    /**
     * 变量赋值
     * @param varName 变量名
     * @param exp     变量值
     */
    static void set(String varName, String exp)
    {
        String[] buff = checkArray(varName);
        // The right-hand side may be a full arithmetic expression, for example
        // "event[3]=money/100".
        int val = arithValue(exp);
        // Of the arrays, only event accepts writes (see setArrayValue). Any plain name other than
        // "temp" is silently ignored.
        if (buff != null){
            setArrayValue(buff, val);
        }else if (varName.equals("temp")){
            temp = arithValue(exp);
        }
    }

    /**
     * 获得整数值
     * @param paramName 参数名参数名
     * @return 整数值
     */
    static int getIntValue(String paramName)
    {
        String param = paramName.trim();
        int val;
        try{
            // A plain integer literal is returned as is. Only text that does not parse falls
            // through to the named lookups.
            val = Integer.parseInt(param);
        }catch (NumberFormatException e){
            String[] buff;
            // The index inside brackets is resolved through this same method, so "event[temp]"
            // reads scriptVar at the current value of temp.
            if ((buff = checkArray(param)) != null){
                return getArrayValue(buff);
            }
            if (param.equals("temp")){
                return temp;
            }
            else if (param.toLowerCase().equals("choice")){
                return GCanvas.choice;
            }
            else if (param.equals("battleResult")){
                return Battle.battleResult;
            }
            else if (param.equals("money")){
                return Engine.money;
            }
            else if (param.equals("level")){
                return Engine.role[0].level;
            }
            // An unknown name yields Integer.MAX_VALUE rather than an exception, and that value
            // then takes part in any arithmetic or comparison.
            return Integer.MAX_VALUE;
        }
        return val;
    }

    /**
     * 获得布尔值
     * @param paramName 参数名
     * @return 布尔值
     */
    static boolean getBoolValue(String paramName)
    {
        String param = paramName.trim();
        if (param.equals("true")){
            return true;
        }else if (param.equals("false")){
            return false;
        }else if (param.equals("KEY_OK")){
            return GCanvas.confirmKey;
        }else if (param.equals("isWin")){
            return Battle.battleResult == Battle.R_WIN ? true : false;
        }else if (param.equals("roleLevel")){
            // True once the first role reaches level 25 or higher.
            return Engine.role[0].level >= 25 ?  true : false;
        }else{
            // Unknown names, including misspellings of the ones above, evaluate to false.
            return false;
        }
    }

    static String getStrValue(String paramName)
    {
        String param = paramName.trim();
        return "!!!error string!!!";
    }

    /**
     * 获得数组的值
     * @param buff 参数
     * @return 数组的值
     */
    private static int getArrayValue(String[] buff)
    {
        String name = buff[0];
        // The index may be a literal or any name that getIntValue knows. The value is not
        // range-checked, so an index outside the target array throws.
        int id = getIntValue(buff[1]);
        if (name.equals("event")){                  //事件变量
            // Returned as a signed byte, so a stored 200 reads back as -56.
            return scriptVar[id];
        }
        if (name.equals("level")){                  //同伴等级
            return Engine.role[id].level;
        }
        if (name.equals("point")){                  //同伴点数

            // Returns 1 when GMessage.canSendAgian(id) is true and 0 otherwise.
            return GMessage.canSendAgian(id) ? 1 : 0;
        }
        if (name.equals("task")){                  //任务进度
            return Engine.task[id].status;
        }
        if (name.equals("turn")){                  //战斗回合
            return Battle.fg[id].turn;
        }
        if (name.equals("hp")){                  //战斗Hp
            return Battle.fg[id].hp;
        }
        if (name.equals("other")){                  //其他变量
            // Reads Engine.getItemNum with a fixed first argument of 3 and the bracket value as
            // the second.
            return Engine.getItemNum(3, id);
        }
        else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 数组赋值
     * @param buff 参数
     * @param val  值
     */
    private static void setArrayValue(String[] buff, int val)
    {
        String name = buff[0];
        // The index is evaluated the same way as for reads, so the target slot can come from
        // another variable.
        int id = getIntValue(buff[1]);
        if (name.equals("event")){                  //事件变量
            // The cast keeps only the low 8 bits, so assigning 300 stores 44.
            scriptVar[id] = (byte)val;
        }
    }

    /**
     * 按照分隔符分析字串
     * @param src 源字串
     * @param key 分隔符
     * @return 矢量数据
     */
    static String[] splitString(String src, String key)
    {
        Vector<String> vt = new Vector<String>();
        int p, w = 0;
        boolean end = false;
        while (!end)
        {
          // Each pass cuts the text from w up to the next key, or up to the end of the string once
          // no key is left.
          p = src.indexOf(key, w);
          if (p == -1)
          {
            p = src.length();
            end = true;
          }
          int endIndex = p;
          // A carriage return just before the key is dropped, so lines ending in CRLF split
          // cleanly.
          if (p > 0 && src.charAt(p - 1) == '\r'){
            endIndex = p - 1;
          }
          String s = src.substring(w, endIndex);
          s = s.trim();
          // Empty or blank pieces are skipped, so "a,,b" with key "," gives ["a","b"].
          if (!s.equals("")){
            vt.add(s);
          }
          // Moves exactly one character past the match, so the key is treated as a single
          // character.
          w = p + 1;
        }
        String[] cs = new String[vt.size()];
        vt.copyInto(cs);
        return cs;
    }

    /**
     * 判断当前变量是数组还是普通变量
     * @param paramName 变量名
     * @return 如果是数组, 返回数组的名称和索引
     */
    private static String[] checkArray(String paramName)
    {
        // Only the first '[' and the first ']' count. "event[3]" gives {"event","3"}. The name
        // must have a ']' after its '[', or the substring call throws.
        int index = paramName.indexOf("[");
        String[] buff;
        if (index == -1){
            buff = null;
        }else{
            buff = new String[]{
                   paramName.substring(0, index),
                   paramName.substring(index + 1, paramName.indexOf("]"))
            };
        }
        return buff;
    }

    /**
     * 分析扩展字串是否本地化字串还是个表达式
     * @param text
     * @return
     */
    private static String parseStr(String text)
    {
        StringBuffer buff = new StringBuffer();
        boolean isTxt = true;
        StringBuffer varName = new StringBuffer();
        // Characters outside braces are copied as they are. Characters inside braces are collected
        // until '}' and then replaced. An unclosed brace drops the rest of the text.
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '{'){
                isTxt = false;
            }
            else if (c == '}'){
                isTxt = true;

                //处理表达式
                String[] s = splitString(varName.toString(), " ");
                // The placeholder is "kind name". For example, "Gold {int money}" gives "Gold "
                // followed by Engine.money, and a placeholder of any other kind produces no
                // output.
                if (s[0].equals("int")){
                  buff.append(getIntValue(s[1]));
                }else if (s[0].equals("str")){
                  buff.append(getStrValue(s[1]));
                }

                // Starts a fresh buffer for the next placeholder.
                varName = new StringBuffer();
            }
            else if (isTxt){
                buff.append(c);
            }
            else{
                varName.append(c);
            }
        }
        return buff.toString();
    }

    /* **************************条件判断************************* */
    /**
         * 获得当前最外层表达式的符号位置索引
         *
         * @param text
         * @return
         */
        private static int getFlagIndex(String text)
        {
          // The depth is updated before the test, so operators inside parentheses are skipped.
          int level = 0;
          int i;
          for (i = 0; i < text.length(); i++)
          {
            int tempChar = text.charAt(i);
            if (tempChar == '('){
              level++;
            }
            else if (tempChar == ')'){
              level--;
            }
            // Index 0 is never treated as an operator. '&' means and, '@' means or. The first
            // match is returned, so "a&b@c" is grouped as a&(b@c).
            if (i > 0 && level == 0 && (tempChar == '&' || tempChar == '@')){
              return i;
            }
          }
          return -1;
        }

        /**
         * 求左右两边的简单表达式的结果
         *
         * @param text
         * @return
         */
        private static boolean getCompValue(String text)
        {
          int flagIndex = -1;
          boolean res;
          // Keeps the last comparison symbol in the text. '~' means not equal.
          for (int i = 0; i < text.length(); i++)
          {
            int tempChar = text.charAt(i);
            if (tempChar == '>' || tempChar == '<' || tempChar == '=' || tempChar == '~')
            {
              flagIndex = i;
            }
          }

          // With no comparison symbol, the text is a boolean name, and any '!' in it means the
          // first character is dropped and the result is negated.
          if (flagIndex == -1){
            boolean notIsExist;
            if (text.indexOf('!') != -1){
              notIsExist = true;
            }
            else{
              notIsExist = false;
            }
            if (notIsExist){
              res = !getBoolValue(text.substring(1, text.length()));
            }
            else{
              res = getBoolValue(text);
            }
          }
          else{
            // Both sides go through arithValue. For "money>100", Engine.money is compared with
            // 100.
            String first = text.substring(0, flagIndex);
            String second = text.substring(flagIndex + 1, text.length());
            res = false;
            switch (text.charAt(flagIndex))
            {
              case '>':
                if (arithValue(first) > arithValue(second)){
                  res = true;
                }
                else{
                  res = false;
                }
                break;

              case '<':
                if (arithValue(first) < arithValue(second)){
                  res = true;
                }
                else{
                  res = false;
                }
                break;

              case '=':
                if (arithValue(first) == arithValue(second)){
                  res = true;
                }
                else{
                  res = false;
                }
                break;
              case '~':
                if (arithValue(first) != arithValue(second)){
                  res = true;
                }
                else{
                  res = false;
                }
                break;
            }
          }
          return res;
        }

        /**
         * 去掉外层的否定符号和括号, 返回需要继续分析的子串.
         *
         * @param text
         * @param start
         * @param end
         * @return
         */
        private static String getSubString(String text, int start, int end)
        {
          // Clears isNot first, so a stale value from an earlier call is never reported.
          String tempString = text.substring(start, end);
          int level = 0;
          isNot = false;
          int flagStart = 0;
          // The loop has an empty body and only counts the leading '!' characters into flagStart.
          for (int i = 0; i < tempString.length()
              && tempString.charAt(i) == '!'
              && i == flagStart; i++, flagStart++)
          {

          }
          // Unwrapping happens only when the '!' run is followed by '('. Otherwise the text comes
          // back unchanged, with isNot false.
          if (tempString.charAt(flagStart) == '(')
          {
            level++;
            for (int i2 = flagStart + 1; i2 < tempString.length(); i2++)
            {
              int tempChar = tempString.charAt(i2);
              if (tempChar == '('){
                level++;
              }
              else if (tempChar == ')'){
                level--;
              }
              // The outer group closes before the last character, as in "(a)&(b)", so it does not
              // wrap the whole text and nothing is removed.
              if (level == 0 && i2 < tempString.length() - 1)
              {
                return tempString;
              }
            }
            // An odd count negates. "!!(x)" cancels out, and "!(x)" sets isNot.
            isNot = flagStart % 2 == 0 ? false : true;
            if (isNot)
            {
              // When negated, the '!' characters are removed but the parentheses are kept, so
              // "!(a&b)" becomes "(a&b)". The caller then negates a recursive call that unwraps
              // them.
              tempString = tempString.substring(flagStart, tempString.length());
            }
            else
            {
              // When not negated, the leading '!' characters, the opening parenthesis and the last
              // character are removed, so "!!(a&b)" becomes "a&b".
              tempString = tempString.substring(flagStart + 1, tempString
                  .length() - 1);
            }
            return tempString;
          }
          else
          {
            return tempString;
          }
        }

        /**
         * 得到最外层表达式的值.(如果是表达式, 没有括号, 直接返回 getCompValue 的结果
         *
         * @param condition
         * @return
         */
        static boolean conditionIsTrue(String condition)
        {
          boolean res = false;
          String allSub = condition;
          allSub = getSubString(allSub, 0, allSub.length());
          // isNot is copied before any recursion, because each nested conditionIsTrue call runs
          // getSubString again and resets it.
          boolean isTmpNot = isNot;
          int operator = getFlagIndex(allSub);

          if (operator == -1)
          {
            boolean isExpression = false;

            for (int i = 0; i < allSub.length(); i++)
            {
              char tempChar = allSub.charAt(i);
              if (tempChar == '&' || tempChar == '@' || tempChar == '(')
              {
                isExpression = true;
                break;
              }
            }
            // There is no top-level operator, but '&', '@' or '(' remain. This happens after a
            // negated group came back still wrapped, for example "(a&b)", and the recursion
            // unwraps it.
            if (isExpression){
              res = isTmpNot ? !conditionIsTrue(allSub) : conditionIsTrue(allSub);
            }
            else{
              res = isTmpNot ? !getCompValue(allSub) : getCompValue(allSub);
            }
            return res;
          }

          // Both sides are always evaluated, even when the first side alone decides the result.
          boolean first = conditionIsTrue(allSub.substring(0, operator));
          char flag = allSub.charAt(operator);
          boolean second = conditionIsTrue(allSub.substring(operator + 1,
              allSub.length()));

          switch (flag)
          {
            case '&':
              res = (first && second) ? true : false;
              break;
            case '@':
              res = (first || second) ? true : false;
              break;
          }
          return res;
        }

        /**
         * 获得字串
         *
         * @param text
         * @param start
         * @param end
         * @return
         */
        private static String getSubString_Var(String text, int start, int end)
        {
          String tempString = text.substring(start, end);
          int level = 0;
          // Clears minus for every call, so only the current text's prefix counts.
          minus = false;
          int flagStart = 0;
          // Skips the run of leading '^' characters, which write unary minus. A leading '-' would
          // instead be taken as a binary operator by getFlag4Index.
          for (int i = 0; i < tempString.length()
              && tempString.charAt(i) == '^'
              && i == flagStart; i++)
          {
            flagStart++;
            minus = true;
          }
          if (tempString.charAt(flagStart) == '(')
          {
            level++;
            for (int i2 = flagStart + 1; i2 < tempString.length(); i2++)
            {
              int tempChar = tempString.charAt(i2);
              if (tempChar == '('){
                level++;
              }
              else if (tempChar == ')'){
                level--;
              }
              if (level == 0 && i2 < tempString.length() - 1)
              {
                return tempString;
              }
            }
            // When negated, the parentheses are kept so that arithValue evaluates the group and
            // then negates it. For example, "^(1+2)" becomes "(1+2)" and gives -3.
            if (minus)
            {
              tempString = tempString.substring(flagStart, tempString.length());
            }
            else
            {
              tempString = tempString.substring(flagStart + 1, tempString
                  .length() - 1);
            }
            return tempString;
          }
          else
          {
            // A negated plain operand loses its '^' run, so "^5" becomes "5" with minus set.
            if (minus)
            {
              tempString = tempString.substring(flagStart, tempString.length());
            }
            else
            {
              tempString = tempString;
            }
            return tempString;
          }
        }

        /**
         * 获得当前最外层表达式的符号位置索引
         *
         * @param text
         * @return
         */
        private static int getFlag4Index(String text)
        {
          int level = 0;
          int i;
          for (i = 0; i < text.length(); i++)
          {
            int tempChar = text.charAt(i);
            if (tempChar == '('){
              level++;
            }
            else if (tempChar == ')'){
              level--;
            }
            // Unlike getFlagIndex, a match at index 0 counts. The first top-level operator wins,
            // with no precedence, so "2*3+4" is grouped as 2*(3+4)=14 and "10-2-3" as 10-(2-3)=11.
            if (level == 0 && (tempChar == '+' || tempChar == '-'
                || tempChar == '*' || tempChar == '/' || tempChar == '%'))
            {
              return i;
            }
          }
          return -1;
        }

        /**
         * 得到最外层表达式的值.(如果是表达式, 没有括号, 直接返回 getIntValue 的结果
         *
         * @param expression
         * @return
         */
        private static int arithValue(String expression)
        {
          int res = 0;
          String allSub = expression;
          allSub = getSubString_Var(allSub, 0, allSub.length());
          // minus is copied before the nested arithValue calls overwrite the static field.
          boolean isTmpminus = minus;
          int operator = getFlag4Index(allSub);

          if (operator == -1)
          {
            boolean isExpression = false;

            for (int i = 0; i < allSub.length(); i++)
            {
              char tempChar = allSub.charAt(i);
              if (tempChar == '+' || tempChar == '-' || tempChar == '*'
                  || tempChar == '/' || tempChar == '%' || tempChar == '^'
                  || tempChar == '('){
                isExpression = true;
                break;
              }
            }

            // Operator characters or '(' are still present only when a negated group was returned
            // with its parentheses, so it is evaluated again and then negated.
            if (isExpression){
              res = isTmpminus ? -arithValue(allSub) : arithValue(allSub);
            }
            else{
              res = isTmpminus ? -getIntValue(allSub) : getIntValue(allSub);
            }
            return res;
          }

          // 这是4则运算的值
          int first = arithValue(allSub.substring(0, operator));
          char flag = allSub.charAt(operator);
          int second = arithValue(allSub.substring(operator + 1,
              allSub.length()));

          // Java int arithmetic applies: sums and products wrap on overflow, and division
          // truncates toward zero.
          switch (flag)
          {
            case '+':
              res = first + second;
              break;
            case '-':
              res = first - second;
              break;
            case '*':
              res = first * second;
              break;
            case '/':
              // A right side that evaluates to 0 makes '/' and '%' throw ArithmeticException.
              res = first / second;
              break;
            case '%':
              res = first % second;
              break;
          }
          return res;
        }

    /**
     * 获得参数的类型
     * @param param 参数
     * @return 类型
     */
    private static int getParamType(short param){
        // The mask is needed because the short is sign-extended before the shift. For example,
        // 0xA005 gives type 5 and value 5.
        return ((param >> 13) & 0x07);
    }

    /**
     * 获得参数的值
     * @param param 参数
     * @return 值
     */
    private static int getParamValue(short param){
        // Low 13 bits, range 0..8191. The all-ones value 0x1FFF is used elsewhere as the "none"
        // marker.
        return param & 0x1FFF;
    }
    /**
     * 通过参数获得一个整数值
     * @param param 整数
     * @param exp 表达式存储处
     * @param bIntValues 逻辑表达式计算的整数值
     * @return 整数
     */
    static int getInt(short param, String[] exp, int[] bIntValues){
        int type  = getParamType(param);
        int value = getParamValue(param);

        switch (type){
            case T_IEXP:
                // The expression entry is read by getIntValue, so it must be a single literal or
                // name, not an arithmetic expression.
                value = getIntValue(exp[value]);
                break;

            case T_INT_B:       //逻辑表达式计算的整数值
                value = bIntValues[value];
                break;

            case T_INT:         //常量
                break;

            // Only magnitudes up to 8191 can be encoded, so constants run from -8191 to 8191.
            case T_INT_M:        //负常量
                value = -value;
                break;

            // Any other type code, including the string and array codes, yields Integer.MAX_VALUE.
            default:
                return Integer.MAX_VALUE;
        }
        return value;
    }

    /**
     * 通过布尔变量获取布尔值
     * @param param 参数
     * @param exp   表达式存储处
     * @return 布尔值
     */
    static boolean getBool(short param, String[] exp){
        int type  = getParamType(param);
        int value = getParamValue(param);
        boolean result = false;
        switch (type){
            case T_BEXP:
                result = conditionIsTrue(exp[value]);
                break;

            case T_BOOL:
                // For the boolean constant type, a value of 0 encodes true and any other value
                // encodes false. Other type codes also give false.
                if (value == 0){
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * 通过字串变量获取得字串
     * @param param 参数
     * @param exp   表达式存储处
     * @return 字串值
     */
    static String getString(short param, String[] exp){
        int index = getParamValue(param);
        // The type bits are not checked. An index of 0x1FFF gives the four-character text "null",
        // and any other index has its placeholders expanded by parseStr.
        return index == 0x1FFF ? "null" : parseStr(exp[index]);
    }

    /**
     * 通过参数获得一个数组的值
     * @param param 整数
     * @param array 数组变量列表
     * @return 数组
     */
    static short[] getArray(short param, short[][] array){
        int index = getParamValue(param);
        // The type bits are not checked, and an index of 0x1FFF means there is no array.
        return index == 0x1FFF ? null : array[index];
    }
}
