/**
 * Holds the game's fixed display text as public static arrays, with one row per language, so a
 * screen picks a language by index and then a string by its position in that row. The three tables
 * (menus, credits and help) each have six rows, in the same order as languageNames. Within a row,
 * meaning comes only from position, and empty or dash-only strings still take up a slot. Static
 * fields initialize in textual order, so version is assigned before creditsTexts joins "V " with
 * it to form the second line of every credits row.
 */
public final class GameStrings
{
  //....................................................................
  // General strings
  //....................................................................

  private final static String version    = MainMidlet.appVersion;

  /**
   * The entry at index i labels the language whose text sits at row i of menuTexts, creditsTexts
   * and helpTexts. All four arrays have six rows, so adding, removing or reordering an entry here
   * without the same change in each table misaligns names and text. Final on an array fixes only
   * the reference, so its elements can still be reassigned. languageCount reads this array's
   * length, so the count follows any change to it.
   */
  public static final String [] languageNames =
  {
    "RUSSKIÑ",
    "-----", "-----", "-----", "-----", "-----"
  };

  /**
   * Computed once at class initialization from languageNames.length. With the six entries shown it
   * is 6, so valid language indexes run from 0 to 5 in every table. The narrowing cast keeps only
   * the low eight bits, so a list of 128 names would give -128. If one table lacks a row that is
   * counted here, indexing that table at the last language throws ArrayIndexOutOfBoundsException.
   */
  public static final byte languageCount = (byte) languageNames.length;

  //....................................................................
  // Menus
  //....................................................................

  public static final String [][] menuTexts =
  {
    { // russian
      // sound prompt
      "VKLQÖITX ZVUK?",
      "VY UVERENY?",
      // sound help
      "NAGMITE 5",
      "1-MENQ",
      // game break
      "IJRA PRERVANA",
      "NAGMITE 5",
      // game continue
      "DLÄ PRODOLGENIÄ",
      // yes / no
      "DA", "NET",
      // common
      "OK", "NAZAD", "PUSK", "VYBOR", "VZÄTX", "POSTAVITX", "EÇE RAZ",
      // level completed
      "DALXWE", "VYHOD", "NAZAD", "NAZAD", "IJRA",
      "OPCII", "VYHOD",
      // options menu
      "ZVUK:", "VKL", "VYKL",
      "POMOÇX", "INFO", "NAZAD",
      "ÄZYK",
      // main menu
      "POMOÇX", "INFO",
      "NOVAÄ IJRA", "PRODOLGITX", "TEKUÇAÄ IJRA", "BUDET UDALENA.", "PRODOLGITX?",
      "KARTA", "V MENQ"
    },
    { // spanish
      // sound prompt
      "¿PERMITIR SONIDOS?",
      "¿ESTAS SEGURO?",
      // sound help
      "PULSAR TECLA 5",
      "1-MENÚ",
      // game break
      "PARTIDA INTERRUMPIDA",
      "PULSAR 5 PARA",
      // game continue
      "REANUDAR",
      // yes / no
      "SÍ", "NO",
      // common
      "OK", "ATRÁS", "EMPUJAR", "SELECC.", "TOMAR", "PONER", "OTRA VEZ",
      // level completed
      "SEGUIDO", "SALIR", "REANUDAR", "ATRÁS",
      "JUGAR", "OPCII", "SALIR",
      // options menu
      "SONIDOS:", "VKL", "VYKL",
      "REGLAS", "CREDITOS", "ATRAS",
      "ÄZYK",
      // main menu
      "REGLAS", "CREDITOS",
      "NUEVA PARTIDA", "CONTINUAR", "LA PARTIDA ACTUAL", "SERÁ ELIMINADA.", "¿QUIERES CONTINUAR?",
      "MAPA", "MENÚ PRINCIPAL"
    },
    { // french
      // sound prompt
      "ACTIVER LES SONS ?",
      "ÊTES VOUS SÛR ?",
      // sound help
      "APPUYER SUR 5",
      "1-MENQ",
      // game break
      "JEU INTERROMPU",
      "APPUYEZ SUR 5",
      // game continue
      "POUR REPRENDRE",
      // yes / no
      "OUI", "NON",
      // common
      "OK", "RETOUR", "POUSSER", "VALIDER", "PRENDRE", "POSER", "ENCORE",
      // level completed
      "SUIVANT", "QUITTER", "REPRENDRE", "RETOUR",
      "JOUER", "OPCII", "QUITTER",
      // options menu
      "SONS:", "OUI", "NON",
      "RÈGLES", "INFO", "RETOUR",
      "ÄZYK",
      // main menu
      "RÈGLES", "INFO",
      "NOUVELLE PARTIE", "CONTINUER", "LA PARTIE EN COURS", "SERA SUPPRIMÉE.", "CONTINUER ?",
      "CARTE", "MENU PRINCIPAL"
    },
    { // portuguese
      // sound prompt
      "ACTIVAR O SOM?",
      "TENS A CERTEZA?",
      // sound help
      "PRIMAR TECLA 5",
      "1-MENQ",
      // game break
      "JOGO INTERROMPIDO",
      "PRIMAR 5 PARA",
      // game continue
      "CONTINUAR",
      // yes / no
      "SIM", "NÃO",
      // common
      "OK", "ATRAS", "EMPURRAR", "SELECC.", "PEGAR", "PÔR", "OUTRA VEZ",
      // level completed
      "SEGUIDO", "SAIR", "CONTINUAR", "ATRAS",
      "JOGAR", "OPCII", "SAIR",
      // options menu
      "SOM:", "VKL", "VYKL",
      "REGRAS", "CRÉDITOS", "VOLTAR",
      "ÄZYK",
      // main menu
      "REGRAS", "CRÉDITOS",
      "NOVO JOGO", "CONTINUAR", "O JOGO ACTUAL", "SERÁ SUPRIMIDO.", "CONTINUAR?",
      "MAPA", "MENU PRINCIPAL"
    },
    { // italian
      // sound prompt
      "ATTIVARE IL SUONO?",
      "SEI SICURO?",
      // sound help
      "PREMI 5",
      "1-MENQ",
      // game break
      "GIOCO INTERROTTO",
      "PREMI 5 PER",
      // game continue
      "CONTINUARE",
      // yes / no
      "SÌ", "NO",
      // common
      "OK", "INDIETRO", "SPINGI", "SCEGLI", "PRENDI", "POSA", "ANCORA",
      // level completed
      "SUCC.", "ESCI", "CONTINUA", "INDIETRO",
      "GIOCA", "OPCII", "ESCI",
      // options menu
      "SUONO:", "VKL", "VYKL",
      "REGOLE", "CREDITI", "INDIETRO",
      "ÄZYK",
      // main menu
      "REGOLE", "CREDITI",
      "NUOVA PARTITA", "CONTINUA", "LA PARTITA IN CORSO", "SARÀ ANNULLATA.", "VUOI CONTINUARE?",
      "CARTA", "MENU PRINCIPALE"
    },
    { // german
      // sound prompt
      "SOUND AKTIVIEREN?",
      "BIST DU SICHER?",
      // sound help
      "TASTE 5 DRÜCKEN",
      "1-MENÜ",
      // game break
      "SPIEL UNTERBROCHEN,",
      "ZUM FORTSETZEN",
      // game continue
      "5 DRÜCKEN",
      // yes / no
      "JA", "NEIN",
      // common
      "OK", "ZURÜCK", "PUSK", "AUSWAHL", "VZÄTX", " DROP ", "NOCHMAL",
      // level completed
      "NÄCHSTES", "BEENDEN", "WEITER", "ZURÜCK",
      "SPIELEN", "OPCII", "BEENDEN",
      // options menu
      "ZVUK:", "VKL", "VYKL",
      "REGELN", "INFO", "ZURÜCK",
      "ÄZYK",
      // main menu
      "REGELN", "INFO",
      "NEUES SPIEL", "WEITER", "DAS AKTUELLE SPIEL", "WIRD GELÖSCHT,", "FORTFAHREN?",
      "KARTE", "HAUPTMENÜ"
    }
  };

  //....................................................................
  // Credits
  //....................................................................

  public static final String [][] creditsTexts =
  {
    // russian
    {
      "-----", "V " + version,
      "", "----", "©DEVSTUDIO 2006", "-RAZRABOTÖIK-", "PUBLISHER",
      "", "---", "",
      "-RAZVITIE-", "DEVSTUDIO",
      "", "VSE PRAVA ZAÇIÇENY", "", "",
      "-PRODQSER-", "",
      "JOHN SMITH", "", "--",
      "MARK JONES", "", "-PROJECT MANAGER-",
      "PETER BROWN", "--",
      "PETER BROWN", "MARK JONES", "DAVID WHITE",
      "", "--", "ROBERT GREEN",
      "--", "JAMES BLACK", "THOMAS GRAY",
      "--", "MICHAEL HILL", "--", "ANNA LEE", "LAURA KING",
      "--", "EMMA LANE", "OSCAR WOOD",
      "-ZVUK I MUZYKA-", "AUDIO LAB", "",
      "-QA MANAGER-", "", "PETER BROWN", "",
      "-TESTIROVANIE-", "HENRY COLE", "LUCAS REED", "NOAH BELL", ""
    },

    // spanish
    {
      "-----", "V " + version,
      "", "----", "©DEVSTUDIO 2006", "-PUBLICADO POR-", "PUBLISHER",
      "", "---", "",
      "-ELABORADO POR-", "DEVSTUDIO",
      "", "TODOS DERECHOS", "RESERVADOS", "", "-",
      "", "JOHN SMITH", "", "-LÍDER JEFE DE PROYECTO-",
      "MARK JONES", "",
      "-JEFE DE PROYECTO-", "PETER BROWN", "--", "PETER BROWN", "MARK JONES", "DAVID WHITE",
      "", "-LÍDER DESARROLLADOR-",
      "ROBERT GREEN", "-DESARROLLADORES-", "JAMES BLACK", "THOMAS GRAY",
      "-DIRECTOR ARTISTICO-", "MICHAEL HILL",
      "-ARTISTAS-", "ANNA LEE", "LAURA KING", "-ARTISTAS 3D-", "EMMA LANE", "OSCAR WOOD",
      "-SONIDOS Y MUSICA-",
      "AUDIO LAB", "", "-AQ DIRECTOR-", "", "PETER BROWN", "", "-PROBADORES-", "HENRY COLE",
      "LUCAS REED", "NOAH BELL", ""
    },

    // french
    {
      "-----", "V " + version,
      "", "----", "©DEVSTUDIO 2006", "-PUBLIÉ PAR-", "PUBLISHER",
      "", "---", "",
      "-DEVELOPPÉ PAR-", "DEVSTUDIO",
      "", "TOUS DROITS RÉSERVÉS", "", "",
      "-PRODUCTEUR-", "",
      "JOHN SMITH", "", "--", "MARK JONES", "",
      "-CHEF DE PROJET-", "PETER BROWN", "--", "PETER BROWN", "MARK JONES", "DAVID WHITE",
      "",
      "--", "ROBERT GREEN", "-DEVELOPPEURS-", "JAMES BLACK", "THOMAS GRAY",
      "-DIR. ARTISTIQUE-", "MICHAEL HILL",
      "-ARTISTES-", "ANNA LEE", "LAURA KING", "-ARTISTES 3D-", "EMMA LANE", "OSCAR WOOD", "-SON ET MUSIQUE-", "AUDIO LAB", "",
      "-DIRECTEUR AQ-", "", "PETER BROWN", "", "-TESTEURS-", "HENRY COLE", "LUCAS REED", "NOAH BELL", ""
    },

    // portuguese
    {
      "-----", "V " + version,
      "", "----", "©DEVSTUDIO 2006", "-PUBLICADO POR-", "PUBLISHER",
      "", "---", "", "-CRIADO POR-", "DEVSTUDIO", "", "TODOS OS DIREITOS", "RESERVADOS", "", "-", "", "JOHN SMITH", "",
      "-LÍDER DO PROJECTO-", "MARK JONES", "", "-CHEFE DO PROJECTO-", "PETER BROWN", "--",
      "PETER BROWN", "MARK JONES", "DAVID WHITE", "", "-LÍDER PROGRAMADOR-", "ROBERT GREEN",
      "-PROGRAMADORES-", "JAMES BLACK", "THOMAS GRAY",
      "-DIRECTOR ARTÍSTICO-", "MICHAEL HILL", "-INFOGRAFISTAS-", "ANNA LEE", "LAURA KING",
      "-INFOGRAFISTAS 3D-", "EMMA LANE", "OSCAR WOOD", "-SOM E MÚSICA-", "AUDIO LAB", "",
      "-CHEFE DE TESTES-", "", "PETER BROWN", "", "-TESTADO POR-", "HENRY COLE", "LUCAS REED",
      "NOAH BELL", ""
    },

    // italian
    {
      "-----", "V " + version,
      "", "----", "©DEVSTUDIO 2006", "-PUBBLICATO DA-", "PUBLISHER",
      "", "---", "", "-SVILUPPATO DA-", "DEVSTUDIO", "", "TUTTI I DIRITTI", "RISERVATI", "", "-PRODOTTO DA-",
      "", "JOHN SMITH", "", "-CAPO PROGETTO-", "MARK JONES", "", "-RESP. PROGETTO-", "PETER BROWN", "--",
      "PETER BROWN", "MARK JONES", "DAVID WHITE", "", "-SVILUPPAT. CAPO-", "ROBERT GREEN",
      "-SVILUPPATORI-", "JAMES BLACK", "THOMAS GRAY", "-DIR. ARTISTICO-", "MICHAEL HILL",
      "-GRAFICI-", "ANNA LEE", "LAURA KING", "-GRAFICI 3D-", "EMMA LANE", "OSCAR WOOD",
      "-SUONI E MUSICA-", "AUDIO LAB", "", "-QA MANAGER-", "", "PETER BROWN", "", "-COLLAUDATORI-",
      "HENRY COLE", "LUCAS REED", "NOAH BELL", ""
    },

    // german
    {
      "-----", "V " + version,
      "", "----", "©DEVSTUDIO 2006", "-HERAUSGEGEBEN VON-", "PUBLISHER",
      "", "---", "", "-ENTWICKL.-", "DEVSTUDIO", "", "ALLE RECHTE", "VORBEHALTEN", "", "-PRODUZENT-", "",
      "JOHN SMITH", "", "-PRO. LEIT.-", "MARK JONES", "", "--", "PETER BROWN", "--",
      "PETER BROWN", "MARK JONES", "DAVID WHITE", "", "-ENTW. LEIT.-", "ROBERT GREEN",
      "-ENTWICKLER-", "JAMES BLACK", "THOMAS GRAY", "-KÜNST. LEIT.-", "MICHAEL HILL",
      "-KÜNSTLER-", "ANNA LEE", "LAURA KING", "-3D KÜNSTLER-", "EMMA LANE", "OSCAR WOOD",
      "-SOUND UND MUSIK-", "AUDIO LAB", "",
      "-QA-MANAGER-", "", "PETER BROWN", "", "-TESTIROVANIE-", "HENRY COLE", "LUCAS REED", "NOAH BELL", ""
    }
  };

  //....................................................................
  // Help
  //....................................................................

  public static final String [][] helpTexts =
  {
    /* ru */
    {
      "POMOJITE INUKU", "DOBRATXSÄ DOMOÑ.",
      "POVALITE VSEH", "PINJVINOV, ÖTOBY", "ZAKONÖITX UROVENX.", "RASSTAVXTE IH V", "OPREDELENNOM PORÄDKE.",
      "KOROLX PINJVINOV", "DOLGEN UPASTX", "POSLEDNIM.",
      "VNIMANIE! KAGDYÑ", "TIP PINJVINOV", "IMEET SVOI", "OSOBENNOSTI.",
      "", "2,4,6,8 ILI DGOÑ:", "PEREMEÇENIE", "PUSK: PRAV.SOFT", "VZÄTX-POSTAVITX:", "LEV.SOFT ILI '5'"
    },

    /* es */
    {
      "AYUDE INUK PARA", "ENCONTRAR SU", "CAMINO. EMPUJE CADA", "PINGÜINO EXCEPTUANDO", "LOS GORDOS PARA",
      "TERMINAR UN NIVEL.", "MUEVALOS COMO LO", "QUE QUIERE PERO", "SOLAMENTE UNA VEZ.",
      "EL REY TIENE QUE", "SER EL ÚLTIMO EN", "CAER. CUIDADO CADA", "PINGÜINO TIENE SU", "PROPIA", "PERSONALIDAD.",
      "2,4,6,8 O D-PAD :", "MOVERSE", "EMPUJAR : EMPUJAR", "TOMAR-PONER, 5 :", "TOMAR-PONER"
    },

    /* fr */
    {
      "AIDEZ INUK À", "RETOURNER CHEZ LUI.",
      "POUSSEZ TOUS LES", "PINGOUINS SAUF LES", "GROS.", "LE ROI DOIT TOMBER", "EN DERNIER ET ON",
      "NE PEUT POUSSER", "QU'UNE SEULE FOIS", "PAR NIVEAU.",
      "VNIMANIE!", "LES PINGOUINS", "N'ONT PAS TOUS", "LE MÊME", "COMPORTEMENT.",
      "2,4,6,8 OU D-PAD :", "SE DÉPLACER", "POUSSER : POUSSER", "PRENDRE-POSER, 5 :", "PRENDRE-POSER"
    },

    /* pt */
    {
      "AJUDA INUK PARA", "ENCONTRAR O SEU", "CAMINHO. EMPURRA", "TODOS OS PINGUINS", "EXCETO OS GORDOS.",
      "PARA TERMINAR UM", "NÍVEL. TEM A DIREITA", "DE EMPURRAR", "SOMENTE UMA VEZ.", "O REI DEVE SER EL ",
      "ÚLTIMO A CAIR.", "ATENÇÃO CADA", "PINGUIM TEM SEU", "PRÓPRIO", "COMPORTAMENTO.",
      "2,4,6,8 O D-PAD :", "MOVER-SE", "EMPURRAR : EMPURRAR", "PEGAR-PÔR, 5 :", "PEGAR-PÔR"
    },

    /* it */
    {
      "AIUTATE INUK A", "TORNARE A CASA.",
      "SPINGETE TUTTI I", "PINGUINI, TRANNE", "QUELLI GROSSI.", "IL RE DEVE CADERE ", "PER ULTIMO E",
      "SI PUÒ SPINGERE", "UN'UNICA VOLTA", "PER LIVELLO.",
      "ATTENZIONE !", "I PINGUINI", "NON HANNO TUTTI", "LO STESSO", "COMPORTAMENTO.",
      "2,4,6,8 O D-PAD :", "SPOSTARTI", "SPINGI : SPINGERE", "PRENDI-POSA, 5 :", "PRENDERE-POSARE"
    },

    /* ge */
    {
      "HILF INUK, DEN WEG", "NACH HAUSE ZU FINDEN.",
      "DAZU MUSST DU ALLE ", "PINGUINE AUSSER DEN", " GROSSEN WEGPUSHEN.", "DER KÖNIG MUSS", "ZULETZT FALLEN UND ",
      "AUF JEDER STUFE", "KANN MAN NUR", "EINMAL PUSHEN. ",
      "AUFPASSEN,", "DENN DIE PINGUINE", "VERHALTEN SICH", "NICHT ALLE GLEICH.",
      "", "2,4,6,8 ODER D-PAD :", "BEWEGEN", "PUSH : PUSHEN", "VZÄTX-POSTAVITX:", "GREIFEN-ABSETZEN"
    }
  };

}
